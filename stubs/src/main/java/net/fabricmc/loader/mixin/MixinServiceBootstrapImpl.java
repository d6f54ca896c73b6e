// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.loader.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Tells Mixin which service class this launcher boots; nothing else needs doing before it runs. */
public class MixinServiceBootstrapImpl implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Reelbound host launcher";
    }

    @Override
    public String getServiceClassName() {
        return MixinServiceImpl.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
