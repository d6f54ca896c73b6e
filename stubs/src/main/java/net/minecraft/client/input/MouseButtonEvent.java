// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
