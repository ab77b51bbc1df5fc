/* Stand-in for Minecraft's SoundEvent: a sound named by its identifier. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvent {
    private final Identifier location;

    /**
     * No fixed range is kept; Minecraft's SoundEvent also holds an optional fixed range.
     */
    private SoundEvent(Identifier location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }

    public Identifier location() { return location; }

    @Override
    public String toString() { return location.toString(); }
}
