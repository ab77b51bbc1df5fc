/* Stand-in for Minecraft's SimpleSoundInstance: a sound to play with its volume and pitch. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A user-interface sound (not placed in the world). */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    public Identifier getIdentifier() { return sound.location(); }

    public SoundEvent getSound() { return sound; }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }
}
