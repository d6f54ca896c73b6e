/*
 * A plain item whose use from either hand always returns FAIL, so using a catch never runs the
 * base item's use behaviour.
 */
package fensaren.items;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class ReelboundCatchItem extends Item {
	public ReelboundCatchItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		return InteractionResult.FAIL;
	}
}
