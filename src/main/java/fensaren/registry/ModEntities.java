/*
 * Registers the Fisher entity type while the class's static fields initialize: a creature-category
 * mob with a 0.6 by 1.95 hitbox under the "fisher" key. initialize then attaches the Fisher's
 * default attributes. Reading FISHER there makes sure the type is already registered.
 */
package fensaren.registry;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import fensaren.core.ModIds;
import fensaren.entity.FisherEntity;

/** Builds the Fisher and owns its common identity and default attributes. */
public final class ModEntities {
    /**
     * The same key names the registry entry and is passed to the builder, so the type's id matches
     * its registration.
     */
    public static final ResourceKey<EntityType<?>> FISHER_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, ModIds.id("fisher"));

    /** Villager-sized mob. */
    public static final EntityType<FisherEntity> FISHER = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            FISHER_KEY,
            EntityType.Builder.of(FisherEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .build(FISHER_KEY));

    private ModEntities() {}

    /** Forces class loading and registers the Fisher's default attributes. */
    public static void initialize() {
        // Reading FISHER runs the static registration first, so the attributes are attached to a
        // registered type.
        FabricDefaultAttributeRegistry.register(FISHER, FisherEntity.createAttributes().build());
    }
}
