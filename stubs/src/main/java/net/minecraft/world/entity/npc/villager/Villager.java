// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.Mob;

public class Villager extends Mob {
}
