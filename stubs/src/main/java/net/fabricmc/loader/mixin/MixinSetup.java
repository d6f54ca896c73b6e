// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.loader.mixin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Starts Mixin as Fabric Loader does: bootstrap, the mods' mixin configs, then the DEFAULT phase. */
final class MixinSetup {
    private MixinSetup() {
    }

    static IMixinTransformer start() {
        MixinBootstrap.init();
        // The launcher runs the integrated server and the client in one process, so client-side
        // mixins apply as well.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try {
            Enumeration<URL> mods = TransformingClassLoader.instance().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                addConfigs(mods.nextElement());
            }
            // Fabric Loader moves Mixin through the phases itself; gotoPhase is not public.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not set up Mixin", e);
        }
        return MixinServiceImpl.transformerFactory().createTransformer();
    }

    private static void addConfigs(URL modJson) throws IOException {
        JsonObject mod;
        try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            mod = new JsonParser().parse(reader).getAsJsonObject();
        }
        if (!mod.has("mixins")) {
            return;
        }
        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            // An entry is a config name, or {"config": name, "environment": "client"|"server"|"*"};
            // both environments run here.
            String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
            Mixins.addConfiguration(config);
        }
    }
}
