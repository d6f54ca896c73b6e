// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    /**
     * Draws the entity turned towards the mouse inside the given box. The stand-in's drawing keeps
     * texts, items and textures only, so a 3D model preview leaves nothing to record.
     */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
            int size, float offsetY, float mouseX, float mouseY, LivingEntity entity) {
    }
}
