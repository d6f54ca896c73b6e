/*
 * Builds identifiers in the mod's fixed namespace from a path supplied by the caller.
 */
package fensaren.core;

import net.minecraft.resources.Identifier;

public final class ModIds {
    private ModIds() {
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("reelbound-glf253ba", path);
    }
}
