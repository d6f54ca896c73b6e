// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.item.component;

import net.minecraft.network.chat.Component;

public record ItemLore(java.util.List<Component> lines) {
}
