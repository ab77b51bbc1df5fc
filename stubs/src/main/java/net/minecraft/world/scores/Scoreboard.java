/* Stand-in for Minecraft's Scoreboard: objectives, scores and teams the host fills; only the members ZenaMod calls. */
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    /** Per objective, owner -> entry, in the order set. */
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public Objective getDisplayObjective(DisplaySlot slot) { return displayed.get(slot); }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        Map<String, PlayerScoreEntry> m = scores.get(objective);
        return m == null ? List.of() : new ArrayList<>(m.values());
    }

    public PlayerTeam getPlayersTeam(String owner) { return teamOfPlayer.get(owner); }

    /** Host: a new objective, or the one with that name. */
    public Objective addObjective(String name, Component displayName) {
        // An existing name gives back that objective and keeps its old display name, while
        // Minecraft's addObjective throws when the name is taken.
        return objectives.computeIfAbsent(name, n -> new Objective(n, displayName));
    }

    public Objective getObjective(String name) { return objectives.get(name); }

    /** Host: shows an objective in a slot (null clears the slot). */
    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        if (objective == null) displayed.remove(slot);
        else displayed.put(slot, objective);
    }

    /** Host: sets a score; display is the text shown in place of the owner, or null. */
    public void setScore(String owner, Objective objective, int value, Component display) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>())
                .put(owner, new PlayerScoreEntry(owner, value, display));
    }

    /** Host: removes every score of an objective. */
    public void resetScores(Objective objective) { scores.remove(objective); }

    /** Host: a new team, or the one with that name. */
    public PlayerTeam addPlayerTeam(String name) { return teams.computeIfAbsent(name, PlayerTeam::new); }

    /** Host: puts an owner in a team (leaving its old one). */
    public void addPlayerToTeam(String owner, PlayerTeam team) {
        PlayerTeam old = teamOfPlayer.put(owner, team);
        if (old != null) old.getPlayers().remove(owner);
        team.getPlayers().add(owner);
    }
}
