// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * The bobber of a cast fishing rod. It flies under gravity, floats once it reaches water, and
 * after a random wait a fish bites for a moment; reeling in then pays a catch.
 */
public class FishingHook extends Entity {
    private static final double MAX_RANGE_SQR = 1024.0;
    /** A simple stand-in for the game's fishing loot table. */
    private static final List<Item> LOOT = List.of(
            Items.STRING, Items.STICK, Items.LEATHER, Items.BONE, Items.INK_SAC, Items.NAME_TAG);

    private final Player owner;
    private final RandomSource random = RandomSource.create();
    private boolean biting;
    private int nibble;
    private int timeUntilLured;
    private boolean bobbing;
    private boolean onGround;
    private int life;

    public FishingHook(Player player, Level level) {
        super(EntityType.FISHING_BOBBER, level);
        this.owner = player;
        // As the game: starts at eye height, 0.3 blocks ahead of the player, flying along the look.
        Vec3 look = player.getLookAngle();
        Vec3 ahead = new Vec3(look.x, 0.0, look.z).normalize().scale(0.3);
        setPos(player.getX() + ahead.x, player.getEyeY(), player.getZ() + ahead.z);
        xo = getX();
        yo = getY();
        zo = getZ();
        setYRot(player.getYRot());
        setXRot(player.getXRot());
        setDeltaMovement(look.scale(0.6));
        player.setFishing(this);
    }

    public Player getPlayerOwner() {
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (owner == null) {
            discard();
            return;
        }
        if (!level().isClientSide() && shouldStopFishing(owner)) {
            discard();
            return;
        }
        if (onGround) {
            if (++life >= 1200) {
                discard();
            }
            return;
        }
        BlockPos pos = blockPosition();
        FluidState fluid = level().getFluidState(pos);
        float fluidHeight = fluid.is(FluidTags.WATER) ? fluid.getHeight(level(), pos) : 0.0F;
        if (!bobbing) {
            if (fluidHeight > 0.0F) {
                Vec3 motion = getDeltaMovement();
                setDeltaMovement(new Vec3(motion.x * 0.3, motion.y * 0.2, motion.z * 0.3));
                bobbing = true;
                return;
            }
        } else {
            // Float: pulled toward the water surface with a little random bob.
            Vec3 motion = getDeltaMovement();
            double depth = getY() + motion.y - pos.getY() - fluidHeight;
            if (Math.abs(depth) < 0.01) {
                depth += Math.signum(depth) * 0.1;
            }
            setDeltaMovement(new Vec3(motion.x * 0.9, motion.y - depth * random.nextFloat() * 0.2, motion.z * 0.9));
            if (!level().isClientSide() && fluidHeight > 0.0F) {
                catchingFish();
            }
        }
        if (!fluid.is(FluidTags.WATER)) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.03, 0.0));
        }
        move();
        setDeltaMovement(getDeltaMovement().scale(0.92));
    }

    /** Moves by the velocity; solid blocks stop it, and landing on one leaves the hook there. */
    private void move() {
        Vec3 motion = getDeltaMovement();
        double x = getX() + motion.x;
        double z = getZ() + motion.z;
        if (solidAt(x, getY(), z)) {
            x = getX();
            z = getZ();
            motion = new Vec3(0.0, motion.y, 0.0);
        }
        double y = getY() + motion.y;
        if (solidAt(x, y, z)) {
            if (motion.y < 0.0) {
                y = Math.floor(y) + 1.0;
                onGround = true;
            } else {
                y = getY();
            }
            motion = onGround ? Vec3.ZERO : new Vec3(motion.x, 0.0, motion.z);
        }
        setPos(x, y, z);
        setDeltaMovement(motion);
    }

    private boolean solidAt(double x, double y, double z) {
        return level().getBlockState(BlockPos.containing(x, y, z)).isSolid();
    }

    /** A fish is lured after 5-30 seconds and then bites for 1-2 seconds. */
    private void catchingFish() {
        if (nibble > 0) {
            if (--nibble <= 0) {
                biting = false;
                timeUntilLured = 0;
            }
        } else if (timeUntilLured > 0) {
            if (--timeUntilLured <= 0) {
                nibble = 20 + random.nextInt(20);
                biting = true;
            }
        } else {
            timeUntilLured = 100 + random.nextInt(500);
        }
    }

    /**
     * Decides only: fishing should stop when the owner is gone or dead, holds no fishing rod in
     * either hand, or is more than 32 blocks away. The callers (tick, retrieve) act on it.
     */
    private boolean shouldStopFishing(Player player) {
        boolean mainHandRod = player.getMainHandItem().is(Items.FISHING_ROD);
        boolean offHandRod = player.getOffhandItem().is(Items.FISHING_ROD);
        return player.isRemoved() || !player.isAlive() || !(mainHandRod || offHandRod)
                || distanceToSqr(player) > MAX_RANGE_SQR;
    }

    /**
     * Reels the hook in: while a fish bites its catch goes to the owner's inventory. Returns the
     * rod damage the game applies (1 for a catch, 2 when stuck in the ground, else 0).
     */
    public int retrieve(ItemStack rod) {
        Player player = getPlayerOwner();
        if (level().isClientSide() || player == null || shouldStopFishing(player)) {
            return 0;
        }
        int damage = 0;
        if (biting) {
            ItemStack loot = new ItemStack(LOOT.get(random.nextInt(LOOT.size())), 1);
            System.out.println("[fishing] caught " + loot);
            player.getInventory().add(loot);
            damage = 1;
        }
        if (onGround) {
            damage = 2;
        }
        discard();
        return damage;
    }

    /** Unlinks the hook from its owner, as the game does whenever the hook goes away. */
    @Override
    public void remove(RemovalReason reason) {
        if (owner != null && owner.getFishing() == this) {
            owner.setFishing(null);
        }
        super.remove(reason);
    }
}
