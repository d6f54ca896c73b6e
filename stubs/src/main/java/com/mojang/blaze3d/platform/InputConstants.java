// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
