/* Stand-in for Minecraft's PlayerTeam: only the members ZenaMod calls. */
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    /**
     * Null until set here, while Minecraft's team starts with an empty component and turns a null
     * prefix or suffix into one.
     */
    private Component playerPrefix;
    private Component playerSuffix;

    public PlayerTeam(String name) { this.name = name; }

    public String getName() { return name; }

    public Set<String> getPlayers() { return players; }

    public Component getPlayerPrefix() { return playerPrefix; }

    public Component getPlayerSuffix() { return playerSuffix; }

    public void setPlayerPrefix(Component prefix) { this.playerPrefix = prefix; }

    public void setPlayerSuffix(Component suffix) { this.playerSuffix = suffix; }
}
