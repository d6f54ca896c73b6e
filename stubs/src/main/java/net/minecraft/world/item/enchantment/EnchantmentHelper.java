// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** An enchanted book storing the one enchantment at its level. */
    public static ItemStack createBook(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        var key = instance.enchantment().unwrapKey()
                .orElseThrow(() -> new IllegalArgumentException("Unregistered enchantment: " + instance.enchantment()));
        book.set(DataComponents.STORED_ENCHANTMENTS, Map.of(key.identifier(), instance.level()));
        return book;
    }
}
