/*
 * A villager subtype with AI turned off, damage immunity and an always-visible translated name; a
 * server-side right-click goes to FisherSalesService.open, and the entity neither despawns nor is
 * saved with the world.
 */
package fensaren.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import fensaren.economy.FisherSalesService;

public final class FisherEntity extends Villager {
    public FisherEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        setNoAi(true);
        setInvulnerable(true);
        setCustomName(Component.translatable(
                "entity.reelbound-glf253ba.fisher"
        ));
        setCustomNameVisible(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Villager.createAttributes();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client side just reports success; the server decides between SUCCESS and FAIL from
        // whether FisherSalesService.open succeeds.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        return FisherSalesService.open(player, this)
                ? InteractionResult.SUCCESS
                : InteractionResult.FAIL;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Returning false keeps the entity out of saved chunk data, so after a reload it exists only
     * if spawned again.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
