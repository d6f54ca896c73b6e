/*
 * Registers the mod's items while the class's static fields initialize: first the signature rod,
 * then each catch item in the order of the id array. Static fields initialize in textual order, so
 * the rod field must stay above CATCH_ITEMS. The catch items are kept in a map keyed by path,
 * which callers use for lookup by id and reverse lookup by item. ModCreativeTabs relies on that
 * reverse lookup to recognise real catch items.
 */
package fensaren.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

import fensaren.core.ModIds;
import fensaren.items.BoundRodItem;
import fensaren.items.ReelboundCatchItem;
import fensaren.items.ReelboundRodLifecycle;

/**
 * Reelbound item registration in a fixed order. The signature rod stacks to one;
 * catch items keep default stacking.
 */
public final class ModItems {
    /**
     * Bare path without a namespace; callers pass it through ModIds.id to get the full identifier.
     */
    public static final String SIGNATURE_FISHING_ROD_ID = "reelbound_signature_fishing_rod";

    public static final Item SIGNATURE_FISHING_ROD =
            registerBoundRod(SIGNATURE_FISHING_ROD_ID);

    /**
     * Map.copyOf gives an unmodifiable map whose iteration order is unspecified, so catchItems()
     * does not keep the array's registration order.
     */
    private static final Map<String, Item> CATCH_ITEMS = registerCatchItems();

    private ModItems() {}

    /**
     * The item properties carry the same resource key used for registration, and each catch item
     * keeps default stacking.
     */
    private static Item registerSimpleItem(String path) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ModIds.id(path));
        return Registry.register(BuiltInRegistries.ITEM,
                key,
                new ReelboundCatchItem(new Item.Properties().setId(key)));
    }

    /**
     * The rod's properties cap its stack size at 1.
     */
    private static Item registerBoundRod(String path) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ModIds.id(path));
        return Registry.register(BuiltInRegistries.ITEM,
                key,
                new BoundRodItem(new Item.Properties().setId(key).stacksTo(1)));
    }

    /**
     * Each id is registered in array order as it is put into the map; the array holds 46 ids.
     */
    private static Map<String, Item> registerCatchItems() {
        Map<String, Item> items = new LinkedHashMap<>();
        for (String id : new String[] {
            "reelbound_cod", "reelbound_salmon", "reelbound_tropical_fish",
            "reelbound_pufferfish", "european_perch", "common_carp", "roach",
            "common_bream", "rainbow_trout", "channel_catfish", "european_sardine",
            "european_anchovy", "atlantic_mackerel", "atlantic_herring",
            "european_seabass", "red_mullet", "red_snapper", "red_lionfish",
            "european_flounder", "european_eel", "great_barracuda", "yellowfin_tuna",
            "swordfish", "mahi_mahi", "atlantic_sturgeon", "deep_sea_anglerfish",
            "mediterranean_moray", "arapaima", "coelacanth", "oarfish",
            "gulper_eel", "goblin_shark", "fangtooth", "whale_shark",
            "ocean_sunfish", "ghostfin_koi", "moonveil_ray",
            "abyssal_crownfish", "eclipse_serpentfish", "celestial_tidefish",
            "drowned_compass", "sunken_crown", "heart_of_the_reef",
            "sirens_locket", "leviathans_fang", "eye_of_the_deep"
        }) {
            items.put(id, registerSimpleItem(id));
        }
        return Map.copyOf(items);
    }

    /**
     * Unknown ids throw IllegalArgumentException instead of returning null.
     */
    public static Item catchItem(String id) {
        Item item = CATCH_ITEMS.get(id);
        if (item == null) {
            throw new IllegalArgumentException("unknown Reelbound catch item: " + id);
        }
        return item;
    }

    /**
     * Scans all entries and compares items by identity. It returns null for any item not in the
     * catch map, such as the signature rod.
     */
    public static String catchItemId(Item item) {
        for (Map.Entry<String, Item> entry : CATCH_ITEMS.entrySet()) {
            if (entry.getValue() == item) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static Map<String, Item> catchItems() {
        return CATCH_ITEMS;
    }

    /** Loads this class so its items register, then initializes the rod lifecycle. */
    public static void initialize() {
        // Calling this static method initializes ModItems first, so every item is registered
        // before the rod lifecycle starts.
        ReelboundRodLifecycle.initialize();
    }
}
