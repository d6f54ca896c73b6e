// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account identity. */
public record GameProfile(UUID id, String name) {
}
