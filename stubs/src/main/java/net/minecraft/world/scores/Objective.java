/* Stand-in for Minecraft's Objective: only the members ZenaMod calls. */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class Objective {
    private final String name;
    private Component displayName;

    /**
     * Unlike Minecraft's Objective, no scoreboard, criteria or render type is kept, so a name
     * change reaches no scoreboard listeners.
     */
    public Objective(String name, Component displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }

    public Component getDisplayName() { return displayName; }

    public void setDisplayName(Component displayName) { this.displayName = displayName; }
}
