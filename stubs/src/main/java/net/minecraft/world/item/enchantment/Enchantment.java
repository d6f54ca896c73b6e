// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.item.enchantment;

/** An enchantment's definition, reduced to what the mod reads. */
public class Enchantment {
    private final int weight;
    private final int maxLevel;

    public Enchantment(int weight, int maxLevel) {
        this.weight = weight;
        this.maxLevel = maxLevel;
    }

    /** How common the enchantment is in enchanting tables and loot (1 = rare, 10 = common). */
    public int getWeight() {
        return weight;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
