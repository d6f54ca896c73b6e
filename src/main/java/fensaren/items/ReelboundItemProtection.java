/*
 * Static checks that detect catch items registered in CatchRegistry, in single stacks or in any
 * recipe input slot, and compute how much of one stack can merge into another with an identical
 * item and components.
 */
package fensaren.items;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

import fensaren.fishing.CatchRegistry;

public final class ReelboundItemProtection {
	private ReelboundItemProtection() {
	}

	public static boolean isProtectedCatch(ItemStack stack) {
		return stack != null && !stack.isEmpty()
				&& CatchRegistry.isRegisteredCatchItem(stack.getItem());
	}

	public static boolean containsProtectedCatch(RecipeInput input) {
		for (int index = 0; index < input.size(); index++) {
			if (isProtectedCatch(input.getItem(index))) {
				return true;
			}
		}
		return false;
	}

	public static boolean strictlySameStack(ItemStack first, ItemStack second) {
		return !first.isEmpty()
				&& !second.isEmpty()
				&& ItemStack.isSameItemSameComponents(first, second);
	}

	public static int mergeableCount(ItemStack existing, ItemStack incoming) {
		if (!strictlySameStack(existing, incoming)) {
			return 0;
		}
		int limit = Math.min(existing.getMaxStackSize(), incoming.getMaxStackSize());
		// The count is ignored by the match; e.g. existing 60, incoming 10, both max 64 gives
		// min(10, 64 - 60) = 4, and an over-full existing stack gives 0 through Math.max.
		return Math.min(incoming.getCount(), Math.max(0, limit - existing.getCount()));
	}
}
