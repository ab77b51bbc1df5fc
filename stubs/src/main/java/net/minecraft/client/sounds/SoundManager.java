/* Stand-in for Minecraft's SoundManager: only the members ZenaMod calls. Sounds are printed, not played. */
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import standin.Out;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
        Out.line("sound " + sound.getIdentifier() + " volume=" + sound.getVolume() + " pitch=" + sound.getPitch());
    }
}
