// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private int played;

    /** The stand-in has no audio device: a sound is only counted as played. */
    public void play(SoundInstance sound) {
        played++;
    }

    public int playedCount() {
        return played;
    }
}
