// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(1.8F, vanillaKey("player"));
    public static final EntityType<FishingHook> FISHING_BOBBER = new EntityType<>(0.25F, vanillaKey("fishing_bobber"));

    private final float height;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(float height, ResourceKey<EntityType<?>> key) {
        this.height = height;
        this.key = key;
    }

    private static ResourceKey<EntityType<?>> vanillaKey(String path) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", path));
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** The stand-in spawns entities only from code, so a type keeps neither factory nor category. */
    public static class Builder<T extends Entity> {
        private float height = 1.8F;

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>();
        }

        /**
         * The width is ignored in this stub, unlike the game's builder, which keeps both width and
         * height as the type's dimensions.
         */
        public Builder<T> sized(float width, float height) {
            this.height = height;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(height, key);
        }
    }
}
