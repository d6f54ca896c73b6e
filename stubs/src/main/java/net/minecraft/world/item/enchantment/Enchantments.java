// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The game's enchantments with their real weights and maximum levels. In the game they come from
 * the server's data; here the server fills its enchantment registry with bootstrap.
 */
public final class Enchantments {
    /**
     * In the game, Enchantments.bootstrap takes a BootstrapContext; this stub registers straight
     * into a MappedRegistry instead.
     */
    private Enchantments() {
    }

    public static void bootstrap(MappedRegistry<Enchantment> registry) {
        register(registry, "protection", 10, 4);
        register(registry, "fire_protection", 5, 4);
        register(registry, "feather_falling", 5, 4);
        register(registry, "blast_protection", 2, 4);
        register(registry, "projectile_protection", 5, 4);
        register(registry, "respiration", 2, 3);
        register(registry, "aqua_affinity", 2, 1);
        register(registry, "thorns", 1, 3);
        register(registry, "depth_strider", 2, 3);
        register(registry, "frost_walker", 2, 2);
        register(registry, "binding_curse", 1, 1);
        register(registry, "soul_speed", 1, 3);
        register(registry, "swift_sneak", 1, 3);
        register(registry, "sharpness", 10, 5);
        register(registry, "smite", 5, 5);
        register(registry, "bane_of_arthropods", 5, 5);
        register(registry, "knockback", 5, 2);
        register(registry, "fire_aspect", 2, 2);
        register(registry, "looting", 2, 3);
        register(registry, "sweeping_edge", 2, 3);
        register(registry, "efficiency", 10, 5);
        register(registry, "silk_touch", 1, 1);
        register(registry, "unbreaking", 5, 3);
        register(registry, "fortune", 2, 3);
        register(registry, "power", 10, 5);
        register(registry, "punch", 2, 2);
        register(registry, "flame", 2, 1);
        register(registry, "infinity", 1, 1);
        register(registry, "luck_of_the_sea", 2, 3);
        register(registry, "lure", 2, 3);
        register(registry, "loyalty", 5, 3);
        register(registry, "impaling", 2, 5);
        register(registry, "riptide", 2, 3);
        register(registry, "channeling", 1, 1);
        register(registry, "multishot", 2, 1);
        register(registry, "quick_charge", 5, 3);
        register(registry, "piercing", 10, 4);
        register(registry, "density", 5, 5);
        register(registry, "breach", 2, 4);
        register(registry, "wind_burst", 2, 3);
        register(registry, "mending", 2, 1);
        register(registry, "vanishing_curse", 1, 1);
    }

    /**
     * Each enchantment here carries only a weight and a maximum level, while the game's
     * definitions also hold costs, slots, supported items and effects.
     */
    private static void register(MappedRegistry<Enchantment> registry, String path, int weight, int maxLevel) {
        registry.register(ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(path)),
                new Enchantment(weight, maxLevel));
    }
}
