// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /** Adds the mapping to the game's key options; a second mapping with the same name is refused. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        for (KeyMapping existing : REGISTERED) {
            if (existing.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("Attempted to register two key mappings with equal ID: " + mapping.getName() + "!");
            }
        }
        REGISTERED.add(mapping);
        return mapping;
    }
}
