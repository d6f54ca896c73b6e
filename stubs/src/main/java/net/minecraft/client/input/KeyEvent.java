// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
