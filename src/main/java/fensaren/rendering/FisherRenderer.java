package fensaren.rendering;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.resources.Identifier;

/** Renders the custom Fisher by using the vanilla villager model and its own texture. */
public final class FisherRenderer extends VillagerRenderer {
	/**
	 * Resolves to assets/reelbound-glf253ba/textures/entity/fisher.png in a resource pack.
	 */
	private static final Identifier TEXTURE =
		Identifier.fromNamespaceAndPath("reelbound-glf253ba", "textures/entity/fisher.png");

	public FisherRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	/**
	 * Every Fisher draws this one texture whatever profession or type the villager render state
	 * carries.
	 */
	@Override
	public Identifier getTextureLocation(VillagerRenderState state) {
		return TEXTURE;
	}
}
