/*
 * Shows a grid of sellable entries from the server's open payload and lets the player choose
 * quantities and sell them for pearls. The player clicks a card to focus it, adjusts its count
 * with the step buttons or "select all", then presses the review button. The first press sends an
 * unreviewed request; a "review ready" result stores the server's quote and turns the button into
 * a confirm, and the next press sends the request with the reviewed flag set. Any local change
 * clears the reviewed state. Layout geometry is recomputed on every frame and input event, so
 * drawing and hit testing always agree.
 */
package fensaren.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import fensaren.networking.FisherOpenPayload;
import fensaren.networking.FisherSaleRequestPayload;
import fensaren.networking.FisherSaleResultPayload;

public final class FisherSaleScreen extends Screen {
    /**
     * Static handle to the screen most recently created by open(); removed() clears it only if it
     * still points at this instance.
     */
    private static FisherSaleScreen current;
    /**
     * sessionId is sent with every request, and result payloads carrying another session are
     * dropped.
     */
    private UUID fisherId; private UUID sessionId;
    private List<FisherOpenPayload.Entry> entries = List.of();
    /**
     * selected[i] is the chosen count for entries[i] and stays within 0..quantity. waiting blocks
     * clicks while a request is in flight. closedByServer stops removed() from sending its own
     * request. The default feedbackKey is never drawn.
     */
    private int[] selected = new int[0]; private long pearlBalance; private long quotedTotal; private int focusedIndex = -1; private boolean reviewed,waiting,closedByServer; private int scrollRows; private boolean draggingScrollbar; private int scrollbarDragOffset; private String feedbackKey="screen.reelbound-glf253ba.fisher_choose";
    private FisherSaleScreen(FisherOpenPayload p){super(Component.translatable("screen.reelbound-glf253ba.fisher_title"));apply(p);}
    /**
     * A payload for the fisher whose screen is already shown refreshes that screen in place, which
     * resets selection and scroll; any other payload opens a new screen.
     */
    public static void open(FisherOpenPayload p){Minecraft m=Minecraft.getInstance();if(m.screen instanceof FisherSaleScreen s&&s.fisherId.equals(p.fisherId())){s.apply(p);return;}current=new FisherSaleScreen(p);m.setScreen(current);}
    /**
     * Completion is detected by the message key's suffix: it plays the sale sound and closes
     * without the extra request from removed(). "review ready" stores the server's quote and
     * balance, and a rejection plays the invalid-action sound. Other accepted keys only update the
     * feedback text. waiting is cleared in every matching case.
     */
    public static void result(FisherSaleResultPayload p){if(Minecraft.getInstance().screen instanceof FisherSaleScreen s){if(!p.sessionId().equals(s.sessionId))return;s.waiting=false;s.feedbackKey=p.messageKey();if(p.accepted()&&p.messageKey().endsWith("fisher_sale_complete")){ReelboundFishingUiSounds.fisherSale();s.closedByServer=true;Minecraft.getInstance().setScreen(null);}else if(p.accepted()&&p.messageKey().endsWith("fisher_review_ready")){s.reviewed=true;s.quotedTotal=p.total();s.pearlBalance=p.pearlBalance();}else if(!p.accepted()){ReelboundFishingUiSounds.invalidAction();}}}
    /**
     * closedByServer is set before the screen is cleared, because clearing it runs removed().
     */
    public static void close(String key){if(Minecraft.getInstance().screen instanceof FisherSaleScreen s){s.feedbackKey=key;s.closedByServer=true;Minecraft.getInstance().setScreen(null);}}
    /**
     * selected is reallocated to entries' size so indices line up. Focus starts on the first card,
     * or is -1 when there are none.
     */
    private void apply(FisherOpenPayload p){fisherId=p.fisherId();sessionId=p.sessionId();entries=List.copyOf(p.entries());selected=new int[entries.size()];focusedIndex=entries.isEmpty()?-1:0;pearlBalance=p.pearlBalance();quotedTotal=0;reviewed=false;waiting=false;scrollRows=0;draggingScrollbar=false;feedbackKey="screen.reelbound-glf253ba.fisher_choose";}

    /**
     * Draws in this order: panel, header, top buttons, the clipped card grid, scrollbar, bottom
     * controls, total and feedback. The coordinates must match mouseClicked's hit rectangles.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g,int mouseX,int mouseY,float partial){super.extractRenderState(g,mouseX,mouseY,partial);FisherLayout layout=layout();int pw=layout.panelWidth();int left=layout.left(),top=layout.top(),right=layout.right(),bottom=layout.bottom();
        ReelboundUiStyle.panel(g,left,top,right,bottom);
        // The pearl balance is drawn near the panel's right edge.
        drawFisherHead(g,left+14,top+8);g.text(font,Component.translatable("screen.reelbound-glf253ba.fisher_title"),left+37,top+14,ReelboundUiStyle.TEXT);ReelboundUiStyle.drawPearlsPanel(g,font,right-12,top+8,156,pearlBalance);
        // mouseClicked repeats these two rectangles literally, so moving a button means editing
        // both places.
        button(g,left+12,top+30,left+124,top+50,0xFF344650,Component.translatable("screen.reelbound-glf253ba.back_to_menu"),mouseX,mouseY);button(g,left+130,top+30,left+222,top+50,0xFF344650,Component.translatable("screen.reelbound-glf253ba.fisher_select_all"),mouseX,mouseY);
        // The first visible index is scrollRows*columns. Cards are 70 high on a 72 pitch and
        // cardWidth+6 apart. With 3 columns and scrollRows 2, first is 6, so entry 7 sits at
        // column 1, row 0. The quality bonus is unitPrice minus baseUnitPrice, floored at 0: a
        // base of 5 and a unit price of 8 show "+ 3 Pearls".
        int columns=layout.columns();int cardWidth=layout.cardWidth();int first=scrollRows*columns;g.enableScissor(left+10,layout.listTop(),layout.trackX()-5,layout.listBottom());for(int i=first;i<entries.size()&&i<first+layout.rowsVisible()*columns;i++){int position=i-first;int column=position%columns;int row=position/columns;int x=left+12+column*(cardWidth+6),y=layout.listTop()+row*72;FisherOpenPayload.Entry entry=entries.get(i);boolean active=selected[i]>0||focusedIndex==i;ReelboundUiStyle.card(g,x,y,x+cardWidth,y+70,ReelboundUiStyle.inside(mouseX,mouseY,x,y,x+cardWidth,y+70),active);ReelboundUiStyle.card(g,x+7,y+14,x+41,y+48,false,true);g.item(entry.stack().copyWithCount(1),x+16,y+23);g.text(font,ReelboundUiStyle.ellipsize(font,entry.stack().getHoverName(),cardWidth-82),x+48,y+7,ReelboundUiStyle.TEXT);Component quantityLabel=Component.literal(selected[i]+" / "+entry.quantity());g.text(font,quantityLabel,x+cardWidth-font.width(quantityLabel)-8,y+7,selected[i]>0?ReelboundUiStyle.ACCENT:0xFFAA8A9F);ReelboundUiStyle.card(g,x+48,y+21,x+cardWidth-8,y+55,false,true);Identifier pearls=Identifier.fromNamespaceAndPath("reelbound-glf253ba","textures/item/pearls.png");g.blit(RenderPipelines.GUI_TEXTURED,pearls,x+52,y+23,0,0,11,11,128,128,128,128,0xFFFFFFFF);g.text(font,Component.translatable("screen.reelbound-glf253ba.fisher_normal_value",entry.baseUnitPrice()),x+68,y+25,ReelboundUiStyle.TEXT);long quality=Math.max(0,entry.unitPrice()-entry.baseUnitPrice());if(quality>0)g.text(font,Component.literal("+ "+quality+" Pearls"),x+52,y+35,0xFFE9AA72);g.text(font,Component.translatable("screen.reelbound-glf253ba.fisher_total",entry.unitPrice()),x+52,y+45,ReelboundUiStyle.ACCENT);g.text(font,Component.literal(biomeName(entry.biomeId())),x+48,y+58,biomeColor(entry.biomeId()));}
        // Panels under 480 wide use compact controls and hide the total. At width 600 the review
        // button starts at left+484 and the quantity controls at left+300, which leaves 178 for
        // the total. The total is skipped when fewer than 60 pixels remain. After a review it
        // shows the server's quote instead of the local sum.
        g.disableScissor();drawScrollbar(g,layout);int controlY=layout.bottom()-37;boolean compactControls=pw<480;int reviewWidth=compactControls?84:104;int reviewLeft=right-12-reviewWidth;int quantityWidth=quantityControlsWidth(compactControls);int quantityLeft=reviewLeft-8-quantityWidth;drawQuantityControls(g,quantityLeft,controlY,mouseX,mouseY);if(!reviewed)button(g,reviewLeft,controlY,right-12,controlY+24,0xFF47717A,Component.translatable("screen.reelbound-glf253ba.fisher_review"),mouseX,mouseY);else button(g,reviewLeft,controlY,right-12,controlY+24,0xFF47717A,Component.translatable("screen.reelbound-glf253ba.fisher_confirm"),mouseX,mouseY);Component totalLabel=Component.translatable("screen.reelbound-glf253ba.fisher_total",reviewed?quotedTotal:localTotal());int totalWidth=compactControls?0:quantityLeft-left-122;if(totalWidth>=60)g.text(font,ReelboundUiStyle.ellipsize(font,totalLabel,totalWidth),left+120,controlY+8,ReelboundUiStyle.ACCENT);if(!feedbackKey.equals("screen.reelbound-glf253ba.fisher_choose"))g.text(font,Component.translatable(feedbackKey),left+18,bottom-56,ReelboundUiStyle.feedbackColor(feedbackKey,null));}
    /**
     * Checks run in this order: scrollbar strip, cards, back, select all. Grabbing the thumb keeps
     * the grab offset; a click elsewhere on the track centres the thumb on the cursor. Clicking a
     * card only focuses it, and the y<listBottom test ignores the clipped part of a card. "Select
     * all" sets every entry to its maximum.
     */
    public boolean mouseClicked(MouseButtonEvent e,boolean d){if(waiting)return true;ReelboundUiMotion.press(this,e.x(),e.y());FisherLayout layout=layout();int pw=layout.panelWidth();int left=layout.left(),top=layout.top();int columns=layout.columns();int cardWidth=layout.cardWidth();int first=scrollRows*columns;if(e.button()==0&&ReelboundUiStyle.inside(e.x(),e.y(),layout.trackX()-3,layout.listTop(),layout.trackX()+8,layout.listBottom())){if(layout.maxScrollRows()>0){draggingScrollbar=true;if(e.y()>=layout.thumbTop()&&e.y()<=layout.thumbTop()+layout.thumbHeight())scrollbarDragOffset=(int)e.y()-layout.thumbTop();else{scrollbarDragOffset=layout.thumbHeight()/2;updateScrollFromThumb(e.y()-scrollbarDragOffset,layout);}}return true;}for(int i=first;i<entries.size()&&i<first+layout.rowsVisible()*columns;i++){int position=i-first;int column=position%columns;int row=position/columns;int x=left+12+column*(cardWidth+6),y=layout.listTop()+row*72;if(inside(e.x(),e.y(),x,y,x+cardWidth,y+70)&&e.y()<layout.listBottom()){focusedIndex=i;reviewed=false;return true;}}if(inside(e.x(),e.y(),left+12,top+30,left+124,top+50)){backToMenu();return true;}if(inside(e.x(),e.y(),left+130,top+30,left+222,top+50)&&e.button()==0){for(int i=0;i<entries.size();i++)selected[i]=entries.get(i).quantity();reviewed=false;return true;}
        // When the quantity controls handle a click, the review button is not checked. With an
        // empty selection the click only resets feedback. Otherwise waiting stays true until a
        // matching result arrives. The fourth flag is true only in backToMenu. Every click is
        // reported as handled.
        int controlY=layout.bottom()-37,right=right(left,pw);boolean compactControls=pw<480;int reviewWidth=compactControls?84:104;int reviewLeft=right-12-reviewWidth;int quantityWidth=quantityControlsWidth(compactControls);int quantityLeft=reviewLeft-8-quantityWidth;if(adjustControlHit(e.x(),e.y(),quantityLeft,controlY,compactControls))return true;if(inside(e.x(),e.y(),reviewLeft,controlY,right-12,controlY+24)&&e.button()==0){List<FisherSaleRequestPayload.Line> lines=requestLines();if(lines.isEmpty()){feedbackKey="screen.reelbound-glf253ba.fisher_choose";return true;}waiting=true;ClientPlayNetworking.send(new FisherSaleRequestPayload(fisherId,sessionId,reviewed,false,lines));return true;}return true;}
    /**
     * Each wheel event moves one row (down when v<0), clamped to 0..maxScrollRows. It only acts
     * over the list area.
     */
    public boolean mouseScrolled(double x,double y,double h,double v){if(v==0)return false;FisherLayout layout=layout();if(!inside(x,y,layout.left()+10,layout.listTop(),layout.trackX()+8,layout.listBottom()))return false;scrollRows=Math.max(0,Math.min(layout.maxScrollRows(),scrollRows+(v<0?1:-1)));return true;}
    /**
     * The thumb follows the cursor minus the offset recorded when it was grabbed.
     */
    @Override public boolean mouseDragged(MouseButtonEvent event,double x,double y){if(draggingScrollbar){updateScrollFromThumb(event.y()-scrollbarDragOffset,layout());return true;}return super.mouseDragged(event,x,y);}
    @Override public boolean mouseReleased(MouseButtonEvent event){draggingScrollbar=false;return super.mouseReleased(event);}
    /**
     * Unless the server or the back button already closed the screen, sends a request with both
     * flags false and no lines.
     */
    @Override public void removed(){if(!closedByServer)ClientPlayNetworking.send(new FisherSaleRequestPayload(fisherId,sessionId,false,false,List.of()));if(current==this)current=null;}
    /**
     * Only entries with a count above 0 are included. Each line carries the server's entryIndex,
     * not the list position.
     */
    private List<FisherSaleRequestPayload.Line> requestLines(){List<FisherSaleRequestPayload.Line> values=new ArrayList<>();for(int i=0;i<entries.size();i++)if(selected[i]>0){FisherOpenPayload.Entry entry=entries.get(i);values.add(new FisherSaleRequestPayload.Line(entry.entryIndex(),selected[i],entry.stack()));}return values;}
    /**
     * closedByServer is set first so removed() does not send a second request.
     */
    private void backToMenu(){closedByServer=true;ClientPlayNetworking.send(new FisherSaleRequestPayload(fisherId,sessionId,false,true,List.of()));Minecraft.getInstance().setScreen(null);}
    /**
     * Both sums saturate at Long.MAX_VALUE when they overflow. inside() includes its edges.
     */
    private long subtotal(FisherOpenPayload.Entry entry,int index){try{return Math.multiplyExact(entry.unitPrice(),selected[index]);}catch(ArithmeticException ignored){return Long.MAX_VALUE;}}private long localTotal(){long total=0;for(int i=0;i<entries.size();i++){try{total=Math.addExact(total,subtotal(entries.get(i),i));}catch(ArithmeticException ignored){return Long.MAX_VALUE;}}return total;}private static int right(int left,int panelWidth){return left+panelWidth;}private static boolean inside(double x,double y,int l,int t,int r,int b){return x>=l&&x<=r&&y>=t&&y<=b;}private void button(GuiGraphicsExtractor g,int l,int t,int r,int b,int color,Component label,int mx,int my){ReelboundUiStyle.button(g,l,t,r,b,label,ReelboundUiStyle.inside(mx,my,l,t,r,b),!waiting);}

    /**
     * Five slots: −10, −1, the focused count, +1, +10. compact is recomputed with the same width
     * formula that layout() uses. The buttons look disabled while waiting or when nothing is
     * focused.
     */
    private void drawQuantityControls(GuiGraphicsExtractor g,int left,int top,int mx,int my){boolean compact=ReelboundUiStyle.compactPanelWidth(width,680,12)<480;int[] widths=compact?new int[]{26,22,40,22,26}:new int[]{32,24,48,24,32};int gap=compact?3:4;String[] symbols={"−10","−","","+","+10"};int x=left;for(int i=0;i<widths.length;i++){int r=x+widths[i];if(i==2){ReelboundUiStyle.card(g,x,top,r,top+24,false,true);Component value=Component.literal(Integer.toString(focusedQuantity()));g.text(font,value,x+(widths[i]-font.width(value))/2,top+8,focusedQuantity()==0?0xFFAA8A9F:ReelboundUiStyle.TEXT);}else ReelboundUiStyle.button(g,x,top,r,top+24,Component.literal(symbols[i]),ReelboundUiStyle.inside(mx,my,x,top,r,top+24),!waiting&&focusedIndex>=0);x=r+gap;}}
    /**
     * The middle slot is skipped. The result is clamped to 0..quantity, so with a quantity of 25,
     * 20 plus 10 gives 25, and 3 minus 10 gives 0. With no focus it returns false, so the click
     * falls through to the review button.
     */
    private boolean adjustControlHit(double mx,double my,int left,int top,boolean compact){if(focusedIndex<0||focusedIndex>=entries.size())return false;int[] widths=compact?new int[]{26,22,40,22,26}:new int[]{32,24,48,24,32};int gap=compact?3:4;int[] deltas={-10,-1,0,1,10};int x=left;for(int i=0;i<widths.length;i++){int r=x+widths[i];if(i!=2&&inside(mx,my,x,top,r,top+24)){int maximum=entries.get(focusedIndex).quantity();selected[focusedIndex]=Math.max(0,Math.min(maximum,selected[focusedIndex]+deltas[i]));reviewed=false;return true;}x=r+gap;}return false;}
    /**
     * The control widths come to 138 compact or 176 normal, and must match the arrays above. The
     * panel is capped at 420 high, which gives a 314-pixel list and 4 visible rows. Under 460 wide
     * there are 2 columns, otherwise 3. At width 680 each card is (664-27-12)/3 = 208 wide. The
     * thumb is sized in proportion to the rows, with a minimum of 18.
     */
    private static int quantityControlsWidth(boolean compact){int total=compact?26+22+40+22+26:32+24+48+24+32;int gaps=(compact?3:4)*4;return total+gaps;}private int focusedQuantity(){return focusedIndex>=0&&focusedIndex<selected.length?selected[focusedIndex]:0;}private FisherLayout layout(){int panelWidth=ReelboundUiStyle.compactPanelWidth(width,680,12);int panelHeight=Math.min(height-16,420);int left=(width-panelWidth)/2;int top=Math.max(8,(height-panelHeight)/2);int bottom=Math.min(height-8,top+420);int right=left+panelWidth;int listTop=top+54;int listBottom=Math.max(listTop+1,bottom-52);int trackX=right-16;int columns=panelWidth<460?2:3;int cardWidth=Math.max(1,(trackX-left-27-(columns-1)*6)/columns);int rowsVisible=Math.max(1,(listBottom-listTop)/72);int rows=(entries.size()+columns-1)/columns;int maxRows=Math.max(0,rows-rowsVisible);int track=Math.max(1,listBottom-listTop);int thumbHeight=rows<=rowsVisible?track:Math.max(18,Math.min(track,track*rowsVisible/rows));int thumbRange=Math.max(0,track-thumbHeight);int thumbTop=listTop+(maxRows==0?0:Math.round(thumbRange*((float)scrollRows/maxRows)));return new FisherLayout(left,top,right,bottom,panelWidth,listTop,listBottom,trackX,columns,cardWidth,rowsVisible,maxRows,thumbTop,thumbHeight);}
    /**
     * The thumb uses the accent colour only when the list can scroll.
     */
    private void drawScrollbar(GuiGraphicsExtractor g,FisherLayout layout){ReelboundUiStyle.rounded(g,layout.trackX(),layout.listTop(),layout.trackX()+5,layout.listBottom(),0xFF252622);ReelboundUiStyle.rounded(g,layout.trackX(),layout.thumbTop(),layout.trackX()+5,layout.thumbTop()+layout.thumbHeight(),layout.maxScrollRows()>0?ReelboundUiStyle.ACCENT:0xFF68675F);}
    /**
     * Maps the thumb offset proportionally onto rows. With 200 pixels of travel and 4 rows, an
     * offset of 130 gives 2.6, which rounds to row 3.
     */
    private void updateScrollFromThumb(double desiredThumbTop,FisherLayout layout){int travel=Math.max(0,layout.listBottom()-layout.listTop()-layout.thumbHeight());if(travel<=0||layout.maxScrollRows()==0){scrollRows=0;return;}double clamped=Math.max(0,Math.min(travel,desiredThumbTop-layout.listTop()));scrollRows=Math.max(0,Math.min(layout.maxScrollRows(),(int)Math.round(clamped/travel*layout.maxScrollRows())));}
    /**
     * An id without a colon falls back to the minecraft namespace. The colour checks cold words
     * first, so "cold_ocean" is blue, and warm words are checked before swamp.
     */
    private static String biomeName(String id){int colon=id.indexOf(':');String namespace=colon<0?"minecraft":id.substring(0,colon),path=colon<0?id:id.substring(colon+1);return Component.translatable("biome."+namespace+"."+path).getString();}private static int biomeColor(String id){String value=id.toLowerCase(Locale.ROOT);if(value.contains("frozen")||value.contains("cold")||value.contains("snow")||value.contains("taiga"))return 0xFF9EC9DE;if(value.contains("warm")||value.contains("jungle")||value.contains("mangrove"))return 0xFFE3BC72;if(value.contains("swamp"))return 0xFF9BC58F;return 0xFF8FC6BB;}

    /**
     * Paints a 20×20 head icon from filled rectangles. FisherLayout holds the geometry for a
     * single frame or event.
     */
    private static void drawFisherHead(GuiGraphicsExtractor g,int x,int y){ReelboundUiStyle.card(g,x,y,x+20,y+20,false,true);g.fill(x+5,y+2,x+15,y+5,0xFF80684A);g.fill(x+3,y+5,x+17,y+7,0xFFB19362);g.fill(x+5,y+7,x+15,y+14,0xFFE0B48B);g.fill(x+4,y+7,x+6,y+12,0xFF6F513D);g.fill(x+14,y+7,x+16,y+12,0xFF6F513D);g.fill(x+7,y+9,x+9,y+10,0xFF352B24);g.fill(x+12,y+9,x+14,y+10,0xFF352B24);g.fill(x+7,y+13,x+13,y+16,0xFF704B35);g.fill(x+6,y+16,x+14,y+18,0xFF5A725D);}private static void rounded(GuiGraphicsExtractor g,int l,int t,int r,int b,int c){g.fill(l+2,t,r-2,b,c);g.fill(l,t+2,r,b-2,c);}private record FisherLayout(int left,int top,int right,int bottom,int panelWidth,int listTop,int listBottom,int trackX,int columns,int cardWidth,int rowsVisible,int maxScrollRows,int thumbTop,int thumbHeight){}
}
