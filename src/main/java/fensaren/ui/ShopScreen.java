/*
 * Client-side shop window that shows the item catalogue sent by the server, lets the player
 * filter, scroll, pick an entry and choose a quantity, and sends purchase and close requests back.
 * The static open and close methods are the entry points for server messages: open either
 * refreshes the screen already showing the same session or replaces it, and close shuts it with a
 * feedback key. Every frame, render recomputes the same panel geometry that the mouse handlers
 * recompute, so hit boxes and drawn widgets must stay in step. The waiting flag blocks input
 * between a purchase request and the next payload.
 */
package fensaren.ui;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import fensaren.networking.ShopOpenPayload;
import fensaren.networking.ShopRequestPayload;

public final class ShopScreen extends Screen {
    /**
     * Most recently created screen; removed clears it only when it still points at this instance.
     */
    private static ShopScreen current;
    private UUID sessionId;
    private List<ShopOpenPayload.Entry> entries = List.of();
    private int category;
    private int scrollRows;
    private String selectedId = "";
    private String search = "";
    private boolean searchFocused;
    private boolean draggingScrollbar;
    private int quantity = 1;
    /**
     * Balance reported by the last payload; the screen only displays it and never changes it
     * locally.
     */
    private long pearls;
    /**
     * True from sending a purchase request until the next payload arrives; while set, every click
     * is consumed and ignored.
     */
    private boolean waiting;
    /**
     * Set when the close request has already been sent or is not needed, so removed does not send
     * another.
     */
    private boolean closedByServer;
    private String feedbackKey = "screen.reelbound-glf253ba.shop_ready";
    /**
     * Incremented before each outgoing request, so every request in this screen's lifetime carries
     * a distinct increasing number.
     */
    private long requestId;
    private ShopScreen(ShopOpenPayload payload){super(Component.translatable("screen.reelbound-glf253ba.shop_title"));apply(payload);}
    /**
     * A payload for the session already on screen updates it in place, which keeps search text,
     * category, scroll and a still-valid selection. Any other payload builds a fresh screen.
     */
    public static void open(ShopOpenPayload payload){Minecraft client=Minecraft.getInstance();if(client.screen instanceof ShopScreen screen&&screen.sessionId.equals(payload.sessionId())){screen.apply(payload);return;}current=new ShopScreen(payload);client.setScreen(current);}
    /**
     * Does nothing when no shop screen is showing. Setting closedByServer first stops removed from
     * sending a close request back.
     */
    public static void close(String messageKey){if(Minecraft.getInstance().screen instanceof ShopScreen screen){screen.feedbackKey=messageKey;screen.closedByServer=true;Minecraft.getInstance().setScreen(null);}}
    /**
     * sameSession and userRequested must be read before sessionId and waiting are overwritten
     * below. For a refresh of the same session, the quantity is clamped to the selected entry's
     * new maximum; for example, 12 drops to 8 if the maximum falls to 8.
     */
    private void apply(ShopOpenPayload payload){boolean sameSession=sessionId!=null&&sessionId.equals(payload.sessionId());boolean userRequested=waiting;sessionId=payload.sessionId();entries=List.copyOf(payload.entries());pearls=payload.pearlBalance();feedbackKey=payload.messageKey();waiting=false;
        // A completed purchase always resets the selection, but it plays the success sound only
        // when this client's own request was pending, not when the server refreshed without being
        // asked.
        if(feedbackKey.endsWith("shop_purchase_complete")){if(userRequested) ReelboundFishingUiSounds.purchaseSuccess();selectedId="";quantity=1;}
        else if(!sameSession){selectedId="";quantity=1;}else{var selected=selected();if(selected!=null)quantity=Math.min(quantity,selected.maxQuantity());}
        // Error sounds play only in answer to the player's own request; matching uses key
        // suffixes, so the key namespace does not matter.
        if(userRequested&&(feedbackKey.endsWith("shop_invalid")||feedbackKey.endsWith("shop_insufficient")||feedbackKey.endsWith("shop_balance_changed")||feedbackKey.endsWith("shop_stale")||feedbackKey.endsWith("shop_no_room"))) ReelboundFishingUiSounds.invalidAction();}

    /**
     * Panel height is capped at 440 and top is at least 7, so on short windows the panel keeps a
     * 7-pixel margin. For example, a height of 300 gives panelH 286 and top 7.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float partial){super.extractRenderState(g,mx,my,partial);int panelW=ReelboundUiStyle.compactPanelWidth(width,850,14),panelH=Math.min(440,Math.max(1,height-14)),left=(width-panelW)/2,top=Math.max(7,(height-panelH)/2),right=left+panelW,bottom=top+panelH;ReelboundUiStyle.panel(g,left,top,right,bottom);g.text(font,Component.translatable("screen.reelbound-glf253ba.shop_title"),left+18,top+12,ReelboundUiStyle.TEXT);g.text(font,ReelboundUiStyle.ellipsize(font,Component.translatable("screen.reelbound-glf253ba.shop_subtitle"),panelW-174),left+18,top+27,ReelboundUiStyle.MUTED);drawPearlBalance(g,left,right,top,panelW);ReelboundUiStyle.button(g,right-122,top+7,right-14,top+29,Component.translatable("screen.reelbound-glf253ba.back_to_menu"),ReelboundUiStyle.inside(mx,my,right-122,top+7,right-14,top+29),!waiting);
        // Only the rows that fit are drawn, starting at scrollRows*columns, and the scissor clips
        // anything past the list area. At panelW 850 there are 4 columns, and cardW is
        // (850-34-27)/4 = 197. At panelH 440 the list is 286 pixels tall, so (286+7)/73 gives 4
        // card rows.
        drawTabs(g,left,top,mx,my);var visible=visibleEntries();int listTop=top+72,columns=gridColumns(panelW),cardW=(panelW-34-(columns-1)*9)/columns,cardH=66,lines=Math.max(1,(bottom-82-listTop+7)/(cardH+7)),first=scrollRows*columns;g.enableScissor(left+12,listTop,right-12,Math.max(listTop,bottom-82));for(int index=first;index<visible.size()&&index<first+columns*lines;index++){var entry=visible.get(index);int local=index-first,x=left+14+(local%columns)*(cardW+9),y=listTop+(local/columns)*(cardH+7);boolean selected=entry.id().equals(selectedId);ReelboundUiStyle.card(g,x,y,x+cardW,y+cardH,ReelboundUiStyle.inside(mx,my,x,y,x+cardW,y+cardH),selected);ReelboundUiStyle.card(g,x+7,y+10,x+39,y+42,false,true);g.item(entry.icon(),x+15,y+18);Component name=displayName(entry);g.text(font,ReelboundUiStyle.ellipsize(font,name,cardW-54),x+47,y+9,ReelboundUiStyle.TEXT);ReelboundUiStyle.card(g,x+47,y+25,x+cardW-8,y+42,false,true);var pearlTex=Identifier.fromNamespaceAndPath("reelbound-glf253ba","textures/item/pearls.png");g.blit(RenderPipelines.GUI_TEXTURED,pearlTex,x+51,y+28,0,0,11,11,128,128,128,128,0xFFFFFFFF);Component price=Component.literal(Long.toString(entry.unitPrice()));g.text(font,price,x+67,y+29,ReelboundUiStyle.TEXT);ReelboundUiStyle.card(g,x+47,y+45,x+cardW-8,y+62,false,false);var quantityIcon=Identifier.fromNamespaceAndPath("reelbound-glf253ba","textures/gui/quantity_range.png");g.blit(RenderPipelines.GUI_TEXTURED,quantityIcon,x+51,y+47,0,0,14,14,128,128,128,128,0xFFFFFFFF);g.text(font,Component.literal("1 – "+entry.maxQuantity()),x+67,y+49,ReelboundUiStyle.MUTED);}
        // drawScrollbar also clamps scrollRows to the current maximum, which matters after
        // filtering shrinks the list.
        g.disableScissor();drawScrollbar(g,left,right,top,bottom,panelW,visible.size(),mx,my);drawPurchaseBar(g,left,right,bottom,mx,my);}

    private void drawPearlBalance(GuiGraphicsExtractor g,int left,int right,int top,int panelW){ReelboundUiStyle.drawPearlsPanel(g,font,right-130,top+7,Math.max(78,panelW-246),pearls);}
    /**
     * The keys array order defines the meaning of category 0 to 4, which must match the category
     * numbers in the payload entries. The x offsets here (prev, labelW, sx) are recomputed
     * identically in mouseClicked.
     */
    private void drawTabs(GuiGraphicsExtractor g,int left,int top,int mx,int my){String[] keys={"resources","ores","blocks","enchantments","misc"};int y=top+43,prev=left+14,labelW=Math.min(220,Math.max(90,ReelboundUiStyle.compactPanelWidth(width,850,14)-205));ReelboundUiStyle.button(g,prev,y,prev+25,y+22,Component.literal("‹"),ReelboundUiStyle.inside(mx,my,prev,y,prev+25,y+22),true);Component current=Component.translatable("screen.reelbound-glf253ba.shop_category."+keys[category]);ReelboundUiStyle.card(g,prev+31,y,prev+31+labelW,y+22,false,true);g.text(font,ReelboundUiStyle.ellipsize(font,current,labelW-12),prev+37,y+6,ReelboundUiStyle.TEXT);ReelboundUiStyle.button(g,prev+37+labelW,y,prev+62+labelW,y+22,Component.literal("›"),ReelboundUiStyle.inside(mx,my,prev+37+labelW,y,prev+62+labelW,y+22),true);int sx=prev+69+labelW,searchRight=left+ReelboundUiStyle.compactPanelWidth(width,850,14)-14;ReelboundUiStyle.card(g,sx,y,searchRight,y+22,searchFocused,searchFocused);Component hint=search.isEmpty()?Component.translatable("screen.reelbound-glf253ba.shop_search"):Component.literal(search);g.text(font,ReelboundUiStyle.ellipsize(font,hint,searchRight-sx-12),sx+6,y+6,search.isEmpty()?ReelboundUiStyle.MUTED:ReelboundUiStyle.TEXT);}

    /**
     * rows is a ceiling division, and the thumb size and position scale with visible rows over
     * total rows. For example, 30 entries in 4 columns give 8 rows; with 4 visible lines the
     * maximum is 4 and a 286-pixel track gives a 143-pixel thumb. At scrollRows 2 the thumb sits
     * 71 pixels down. No thumb is drawn when everything fits.
     */
    private void drawScrollbar(GuiGraphicsExtractor g,int left,int right,int top,int bottom,int panelW,int count,int mx,int my){int listTop=top+72,listBottom=bottom-82;int trackY1=listTop,trackY2=listBottom;int trackHeight=Math.max(1,trackY2-trackY1);int columns=gridColumns(panelW);int rows=(count+columns-1)/columns;int lines=Math.max(1,(trackHeight+7)/(66+7));int max=Math.max(0,rows-lines);scrollRows=Math.max(0,Math.min(max,scrollRows));int trackX=right-10,trackWidth=8;ReelboundUiStyle.rounded(g,trackX+2,trackY1,trackX+6,trackY2,0xFF252724);if(rows<=lines)return;int thumbH=Math.max(18,trackHeight*lines/rows),travel=Math.max(0,trackHeight-thumbH);int thumbY=trackY1+(max==0?0:travel*scrollRows/max);boolean hovered=ReelboundUiStyle.inside(mx,my,trackX,thumbY,trackX+trackWidth,thumbY+thumbH);int thumbColour=hovered||draggingScrollbar?0xFF8FC6BB:0xFF60736F;ReelboundUiStyle.rounded(g,trackX,thumbY,trackX+trackWidth,thumbY+thumbH,thumbColour);}
/**
 * Centres the thumb on the cursor: ratio is the thumb-centre position along the travel, clamped to
 * 0..1 and rounded to the nearest row. travel is at least 1 to avoid dividing by zero when the
 * thumb fills the track. With max 4, a cursor at the middle of the travel gives ratio 0.5 and
 * scrollRows 2.
 */
private void updateScrollFromMouse(double mouseY,int panelWidth,int top,int bottom){var visible=visibleEntries();int listTop=top+72,trackHeight=Math.max(1,(bottom-82)-listTop);int rows=(visible.size()+gridColumns(panelWidth)-1)/gridColumns(panelWidth);int lines=Math.max(1,(trackHeight+7)/(66+7));int max=Math.max(0,rows-lines);int thumbHeight=Math.max(18,trackHeight*lines/Math.max(1,rows));int travel=Math.max(1,trackHeight-thumbHeight);double ratio=Math.max(0,Math.min(1,(mouseY-listTop-thumbHeight/2.0)/travel));scrollRows=(int)Math.round(ratio*max);}

    /**
     * safeTotal keeps the preview total from wrapping negative. Button x positions chain leftward
     * from right-288 and rightward from the quantity box, and mouseClicked reproduces them. The
     * feedback line is hidden only for the ready key.
     */
    private void drawPurchaseBar(GuiGraphicsExtractor g,int left,int right,int bottom,int mx,int my){int y=bottom-73;ReelboundUiStyle.card(g,left+14,y,right-14,bottom-12,false,false);var selected=selected();if(selected==null){g.text(font,Component.translatable("screen.reelbound-glf253ba.shop_choose"),left+26,y+12,ReelboundUiStyle.MUTED);}else{long total=safeTotal(selected,quantity);int minus=right-288;int minusTen=minus-34;int infoWidth=Math.max(1,minusTen-left-66);g.item(selected.icon(),left+24,y+25);g.text(font,ReelboundUiStyle.ellipsize(font,displayName(selected),infoWidth),left+50,y+10,ReelboundUiStyle.TEXT);g.text(font,ReelboundUiStyle.ellipsize(font,Component.translatable("screen.reelbound-glf253ba.shop_preview",quantity,total),infoWidth),left+50,y+25,ReelboundUiStyle.MUTED);g.text(font,ReelboundUiStyle.ellipsize(font,Component.translatable(selected.descriptionKey()),infoWidth),left+50,y+39,ReelboundUiStyle.MUTED);ReelboundUiStyle.button(g,minusTen,y+16,minusTen+30,y+42,Component.literal("−10"),ReelboundUiStyle.inside(mx,my,minusTen,y+16,minusTen+30,y+42),quantity>1&&!waiting);ReelboundUiStyle.button(g,minus,y+16,minus+24,y+42,Component.literal("−"),ReelboundUiStyle.inside(mx,my,minus,y+16,minus+24,y+42),quantity>1&&!waiting);int quantityStart=minus+28,quantityEnd=quantityStart+44;ReelboundUiStyle.card(g,quantityStart,y+16,quantityEnd,y+42,false,true);Component value=Component.literal(Integer.toString(quantity));g.text(font,value,quantityStart+(quantityEnd-quantityStart-font.width(value))/2,y+24,ReelboundUiStyle.TEXT);int plus=quantityEnd+4;ReelboundUiStyle.button(g,plus,y+16,plus+24,y+42,Component.literal("+"),ReelboundUiStyle.inside(mx,my,plus,y+16,plus+24,y+42),quantity<selected.maxQuantity()&&!waiting);int plusTen=plus+28;ReelboundUiStyle.button(g,plusTen,y+16,plusTen+30,y+42,Component.literal("+10"),ReelboundUiStyle.inside(mx,my,plusTen,y+16,plusTen+30,y+42),quantity<selected.maxQuantity()&&!waiting);int purchaseLeft=right-124;ReelboundUiStyle.button(g,purchaseLeft,y+16,right-34,y+42,Component.translatable("screen.reelbound-glf253ba.shop_purchase"),ReelboundUiStyle.inside(mx,my,purchaseLeft,y+16,right-34,y+42),!waiting);}if(!feedbackKey.endsWith("shop_ready"))g.text(font,Component.translatable(feedbackKey),left+26,bottom-9,ReelboundUiStyle.feedbackColor(feedbackKey,null));}
    /**
     * Clicks are handled in order: back button, previous category (+4 mod 5 steps back with
     * wrap-around), next category, then search field. Changing category clears the selection and
     * scroll. Any click outside the search field removes its focus.
     */
    @Override public boolean mouseClicked(MouseButtonEvent click,boolean doubleClick){if(waiting)return true;ReelboundUiMotion.press(this,click.x(),click.y());int panelW=ReelboundUiStyle.compactPanelWidth(width,850,14),panelH=Math.min(440,Math.max(1,height-14)),left=(width-panelW)/2,top=Math.max(7,(height-panelH)/2),right=left+panelW,bottom=top+panelH;if(ReelboundUiStyle.inside(click.x(),click.y(),right-122,top+7,right-14,top+29)){backToMenu();return true;}int prev=left+14,labelW=Math.min(220,Math.max(90,ReelboundUiStyle.compactPanelWidth(width,850,14)-205));if(ReelboundUiStyle.inside(click.x(),click.y(),prev,top+43,prev+25,top+65)){category=(category+4)%5;ReelboundFishingUiSounds.navigation();selectedId="";scrollRows=0;return true;}if(ReelboundUiStyle.inside(click.x(),click.y(),prev+37+labelW,top+43,prev+62+labelW,top+65)){category=(category+1)%5;ReelboundFishingUiSounds.navigation();selectedId="";scrollRows=0;return true;}int sx=prev+69+labelW,searchRight=left+ReelboundUiStyle.compactPanelWidth(width,850,14)-14;if(ReelboundUiStyle.inside(click.x(),click.y(),sx,top+43,searchRight,top+65)){searchFocused=true;return true;}searchFocused=false;
// This vertical strip along the scrollbar column spans the full list height, so a click anywhere
// on the track jumps there and starts a drag.
int graceLeft=right-12,graceRight=right-4,graceTop=top+72,graceBottom=bottom-82;
// Only button 0, the left mouse button, starts a scrollbar drag.
if(click.button()==0&&click.x()>=graceLeft&&click.x()<=graceRight&&click.y()>=graceTop&&click.y()<=graceBottom){draggingScrollbar=true;updateScrollFromMouse(click.y(),panelW,top,bottom);return true;}
// The card loop repeats the render grid maths, so a click maps to the same card that was drawn
// under it. plus is minus+76 because the quantity box starts 28 past minus, is 44 wide, and is
// followed by a 4-pixel gap. The minus buttons clamp at 1 instead of checking first. A purchase
// sets waiting before sending, and unmatched clicks are still consumed.
var visible=visibleEntries();int listTop=top+72,columns=gridColumns(panelW),cardW=(panelW-34-(columns-1)*9)/columns,cardH=66,lines=Math.max(1,(bottom-82-listTop+7)/(cardH+7)),first=scrollRows*columns;for(int index=first;index<visible.size()&&index<first+columns*lines;index++){int local=index-first,x=left+14+(local%columns)*(cardW+9),y=listTop+(local/columns)*(cardH+7);if(ReelboundUiStyle.inside(click.x(),click.y(),x,y,x+cardW,y+cardH)){selectedId=visible.get(index).id();quantity=1;return true;}}int y=bottom-73;var selected=selected();if(selected!=null){int minus=right-288;int minusTen=minus-34;if(ReelboundUiStyle.inside(click.x(),click.y(),minusTen,y+16,minusTen+30,y+42)){quantity=Math.max(1,quantity-10);return true;}if(ReelboundUiStyle.inside(click.x(),click.y(),minus,y+16,minus+24,y+42)){quantity=Math.max(1,quantity-1);return true;}int plus=minus+76;if(ReelboundUiStyle.inside(click.x(),click.y(),plus,y+16,plus+24,y+42)&&quantity<selected.maxQuantity()){quantity=Math.min(selected.maxQuantity(),quantity+1);return true;}int plusTen=plus+28;if(ReelboundUiStyle.inside(click.x(),click.y(),plusTen,y+16,plusTen+30,y+42)&&quantity<selected.maxQuantity()){quantity=Math.min(selected.maxQuantity(),quantity+10);return true;}int purchaseLeft=right-124;if(ReelboundUiStyle.inside(click.x(),click.y(),purchaseLeft,y+16,right-34,y+42)){waiting=true;ClientPlayNetworking.send(new ShopRequestPayload(sessionId,++requestId,selected.id(),quantity,true,false,false));return true;}}return true;}

    /**
     * Works only with the cursor inside the list's vertical range and moves one row per event,
     * where a negative ay scrolls down. The result is clamped to 0..max.
     */
    @Override public boolean mouseScrolled(double x,double y,double ax,double ay){if(ay==0)return false;int panelW=ReelboundUiStyle.compactPanelWidth(width,850,14),panelH=Math.min(440,Math.max(1,height-14)),top=Math.max(7,(height-panelH)/2),bottom=top+panelH;int listTop=top+72;if(y<listTop||y>bottom-82)return false;int columns=gridColumns(panelW);int lines=Math.max(1,(bottom-82-listTop+7)/(66+7));int rows=(visibleEntries().size()+columns-1)/columns;int max=Math.max(0,rows-lines);scrollRows=Math.max(0,Math.min(max,scrollRows+(ay<0?1:-1)));return true;}

/**
 * While a drag that began on the scrollbar strip is active, only the cursor's y position matters.
 */
@Override public boolean mouseDragged(MouseButtonEvent click,double offsetX,double offsetY){if(draggingScrollbar){int panelW=ReelboundUiStyle.compactPanelWidth(width,850,14),panelH=Math.min(440,Math.max(1,height-14)),top=Math.max(7,(height-panelH)/2),bottom=top+panelH;updateScrollFromMouse(click.y(),panelW,top,bottom);return true;}return super.mouseDragged(click,offsetX,offsetY);}
@Override public boolean mouseReleased(MouseButtonEvent click){draggingScrollbar=false;return super.mouseReleased(click);}
/**
 * Accepts only printable ASCII (32 to 126). Each character resets scroll and selection, because
 * the filtered list changes.
 */
@Override public boolean charTyped(CharacterEvent input){if(searchFocused&&input.codepoint()>=32&&input.codepoint()<127){search+=Character.toString((char)input.codepoint());scrollRows=0;selectedId="";return true;}return super.charTyped(input);}
/**
 * 259 and 256 are the GLFW backspace and escape codes. Escape with the search field focused only
 * removes focus and does not close the screen.
 */
@Override public boolean keyPressed(KeyEvent input){if(searchFocused&&input.key()==259&&!search.isEmpty()){search=search.substring(0,search.length()-1);scrollRows=0;selectedId="";return true;}if(input.key()==256&&searchFocused){searchFocused=false;return true;}return super.keyPressed(input);}

    /**
     * Sends a close request unless the server closed the screen or backToMenu already sent one.
     * selected returns null when nothing matches, including the empty id and an id missing from a
     * refreshed list. visibleEntries matches the search case-insensitively against both the id and
     * the shown name.
     */
    @Override public void removed(){if(!closedByServer&&sessionId!=null)ClientPlayNetworking.send(new ShopRequestPayload(sessionId,++requestId,"",0,false,true,false));if(current==this)current=null;}    private ShopOpenPayload.Entry selected(){return entries.stream().filter(entry->entry.id().equals(selectedId)).findFirst().orElse(null);}    private List<ShopOpenPayload.Entry> visibleEntries(){String query=search.toLowerCase(Locale.ROOT);return entries.stream().filter(entry->entry.category()==category).filter(entry->query.isEmpty()||entry.id().toLowerCase(Locale.ROOT).contains(query)||displayName(entry).getString().toLowerCase(Locale.ROOT).contains(query)).toList();}
    // book ids carry their level after the last underscore
    private static Component displayName(ShopOpenPayload.Entry entry){String id=entry.id();if(!id.startsWith("book_"))return Component.translatable(entry.nameKey());int separator=id.lastIndexOf('_');try{int level=Integer.parseInt(id.substring(separator+1));return Component.literal(Component.translatable(entry.nameKey()).getString()+" "+romanLevel(level));}catch(NumberFormatException ignored){return Component.translatable(entry.nameKey());}}
    /**
     * Levels 1 to 5 become Roman numerals and others stay decimal. safeTotal uses multiplyExact,
     * so an overflowing price times quantity returns Long.MAX_VALUE instead of a wrapped value.
     */
    private static String romanLevel(int level){return switch(level){case 1->"I";case 2->"II";case 3->"III";case 4->"IV";case 5->"V";default->Integer.toString(level);};}    private static long safeTotal(ShopOpenPayload.Entry entry,int selectedQuantity){try{return Math.multiplyExact(entry.unitPrice(),selectedQuantity);}catch(ArithmeticException overflow){return Long.MAX_VALUE;}}
/**
 * Panels narrower than 560 use 2 columns; wider ones use 4.
 */
private int gridColumns(int panelWidth){return panelWidth<560?2:4;}
/**
 * Ignored while a purchase is pending. Its request differs from the one in removed only in the
 * last flag, and setting closedByServer first keeps removed from sending a second request.
 */
private void backToMenu(){if(sessionId==null||waiting)return;closedByServer=true;ClientPlayNetworking.send(new ShopRequestPayload(sessionId,++requestId,"",0,false,true,true));Minecraft.getInstance().setScreen(null);}
}
