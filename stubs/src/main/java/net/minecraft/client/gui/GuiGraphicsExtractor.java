// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Collects what a screen draws in one frame. There is no GPU behind it: texts, items and filled
 * rectangles are kept with their on-screen position (after the pose transform) so they can be
 * listed, and whatever the scissor area hides entirely is left out, as it would not be seen.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<DrawnFill> filled = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        // A fully transparent colour draws nothing.
        if ((color >>> 24) == 0) {
            return;
        }
        int[] box = box(x, y, x + font.width(text), y + font.lineHeight);
        if (visible(box)) {
            texts.add(new DrawnText(text, box[0], box[1]));
        }
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        int[] box = box(x, y, x + 16, y + 16);
        if (visible(box)) {
            items.add(new DrawnItem(stack.copy(), box[0], box[1]));
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] box = box(x1, y1, x2, y2);
        // A fully transparent colour draws nothing to see.
        if (visible(box) && (color >>> 24) != 0) {
            filled.add(new DrawnFill(box[0], box[1], box[2], box[3], color));
        }
    }

    /** Textures are not listed: nothing reads them. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
    }

    /** Limits drawing to this rectangle (within any scissor already active) until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] area = box(x1, y1, x2, y2);
        int[] outer = scissors.peek();
        if (outer != null) {
            area = new int[] {Math.max(area[0], outer[0]), Math.max(area[1], outer[1]),
                    Math.min(area[2], outer[2]), Math.min(area[3], outer[3])};
        }
        scissors.push(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public List<DrawnText> drawnTexts() {
        return List.copyOf(texts);
    }

    public List<DrawnItem> drawnItems() {
        return List.copyOf(items);
    }

    /** The visible filled rectangles, in drawing order. */
    public List<DrawnFill> drawnFills() {
        return List.copyOf(filled);
    }

    /** The rectangle transformed by the current pose, as {minX, minY, maxX, maxY}. */
    private int[] box(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }

    private boolean visible(int[] box) {
        int[] area = scissors.peek();
        return area == null || box[0] < area[2] && box[2] > area[0] && box[1] < area[3] && box[3] > area[1];
    }

    public record DrawnText(String text, int x, int y) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    /** A filled rectangle, {@code x1,y1} inclusive to {@code x2,y2} exclusive, with its ARGB colour. */
    public record DrawnFill(int x1, int y1, int x2, int y2, int color) {
    }
}
