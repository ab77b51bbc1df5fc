/*
 * Reads the scoreboard sidebar into GameState on every tenth call to tick. It does nothing while
 * the world or player is null, or while ModQoLNetworking reports server data. In GAME or STARTING
 * it copies a player value into the remaining-seconds timer. It then gathers the sidebar lines
 * from top to bottom without formatting codes. A line holding PARTIE TERMIN sends them to the
 * finish parser, and otherwise a Humains: line sends them to the game parser. Both parsers match
 * each line by substring and read the first number or the text after the first colon.
 */
package com.evrenor.zenamod.client.game;

import com.evrenor.zenamod.client.network.ModQoLNetworking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

/**
 * Parses the scoreboard sidebar every 10 ticks.
 * Extracts Humains, Zombies, Scenario, Map, Role, Points, and phase.
 */
public class ScoreboardParser {

    /**
     * Matches the first run of digits with no sign, so "-5" yields 5.
     */
    private static final Pattern INT_PATTERN = Pattern.compile("(\\d+)");
    /**
     * Needs digits on both sides of a dot, so "12" is not matched and falls back to the integer
     * pattern.
     */
    private static final Pattern DOUBLE_PATTERN = Pattern.compile("(\\d+\\.\\d+)");

    /**
     * Static and shared by all callers. It counts calls to tick rather than any game clock.
     */
    private static int tickCounter = 0;

    public static void tick(class_310 client, GameState state) {
        tickCounter++;
        // Only calls 10, 20, 30 and so on get past this point.
        if (tickCounter % 10 != 0) return;

        // The counter still advances while there is no world, so throttling continues across that
        // gap.
        if (client.field_1687 == null || client.field_1724 == null) return;

        // If actively receiving from server QoL packets, skip scoreboard parsing
        // to avoid overwriting good server data
        if (ModQoLNetworking.isReceivingFromServer()) return;

        // Update timer immediately (every 10 ticks) for accurate countdown
        if (state.getPhase() == GamePhase.GAME || state.getPhase() == GamePhase.STARTING) {
            // Copies the player's field_7520 value as the remaining seconds. The setter clamps a
            // negative value to 0.
            state.setRemainingSeconds(client.field_1724.field_7520);
        }

        class_269 scoreboard = client.field_1687.method_8428();
        class_266 objective = scoreboard.method_1189(class_8646.field_45157);
        // A missing objective leaves the phase and every other field unchanged in all branches.
        if (objective == null) {
            // No sidebar — might be lobby
            if (state.getPhase() == GamePhase.GAME) {
                // Could be finish or idle — keep current state
            } else if (state.getPhase() == GamePhase.STARTING) {
                // Stay starting
            }
            return;
        }

        List<String> lines = getSidebarLines(scoreboard, objective);
        // An objective with no entries changes nothing.
        if (lines.isEmpty()) return;

        // Detect phase from sidebar content
        boolean hasPartieTerminee = false;
        boolean hasHumains = false;

        for (String line : lines) {
            // Matching on a prefix avoids depending on the accented ending after the formatting
            // codes are stripped.
            if (line.contains("PARTIE TERMIN")) { hasPartieTerminee = true; }
            if (line.contains("Humains:")) { hasHumains = true; }
        }

        // When both markers appear, the finish parser runs and the game parser does not.
        if (hasPartieTerminee) {
            parseFinishScoreboard(lines, state);
        } else if (hasHumains) {
            parseGameScoreboard(lines, state);
        }
    }

    private static void parseGameScoreboard(List<String> lines, GameState state) {
        // If we were in lobby, transition to game
        if (state.getPhase() == GamePhase.LOBBY) {
            state.setPhase(GamePhase.GAME);
        }

        for (String line : lines) {
            // Each line sets at most one field, and the first matching test wins. A line holding
            // both Humains: and Zombies: sets only the human count.
            if (line.contains("Humains:")) {
                state.setHumanCount(parseFirstInt(line));
            } else if (line.contains("Zombies:")) {
                state.setZombieCount(parseFirstInt(line));
            } else if (line.contains("Scenario2:") || line.contains("Scénario2:")) {
                state.setScenario2(parseAfterColon(line));
            } else if (line.contains("Scenario:") || line.contains("Scénario:")) {
                state.setScenario1(parseAfterColon(line));
            } else if (line.contains("Map:")) {
                state.setMapName(parseAfterColon(line));
            } else if (line.contains("Role:") || line.contains("Rôle:")) {
                String roleStr = parseAfterColon(line);
                // Zombie is tested first, so text such as Premier Zombie is stored as ZOMBIE. Text
                // matching none of the three leaves the role unchanged.
                if (roleStr.contains("Zombie")) state.setRole(PlayerRole.ZOMBIE);
                else if (roleStr.contains("Humain")) state.setRole(PlayerRole.HUMAIN);
                else if (roleStr.contains("Roi")) state.setRole(PlayerRole.ROI);
            } else if (line.contains("Points:")) {
                // "Points: 12.5" gives 12.5, and "Points: 40" gives 40 through the integer
                // fallback.
                state.setPoints(parseFirstDouble(line));
            }
        }
    }

    private static void parseFinishScoreboard(List<String> lines, GameState state) {
        if (state.getPhase() != GamePhase.FINISH) {
            state.setPhase(GamePhase.FINISH);
        }

        for (String line : lines) {
            if (line.contains("Victoire Humaine")) {
                state.setWinningTeam("Humain");
            } else if (line.contains("Victoire Zombie")) {
                state.setWinningTeam("Zombie");
            } else if (line.contains("Dur") && line.contains("e:")) {
                state.setFinishDurationSeconds(parseFirstInt(line));
            } else if (line.contains("Vos kills:")) {
                state.setFinishKills(parseFirstInt(line));
            } else if (line.contains("Points gagn")) {
                state.setFinishPoints(parseFirstDouble(line));
            }
        }
    }

    /**
     * Extract all visible text lines from the sidebar in display order (top to bottom).
     * Modern Minecraft uses teams to render prefix + entry name + suffix per line.
     */
    private static List<String> getSidebarLines(class_269 scoreboard, class_266 objective) {
        List<String> result = new ArrayList<>();
        Collection<class_9011> entries = scoreboard.method_1184(objective);

        // Sort by score descending (highest value = top of sidebar)
        List<class_9011> sorted = new ArrayList<>(entries);
        // Sorts on comp_2128 from high to low, so the highest value comes first, as at the top of
        // the sidebar. The sort is stable, so ties keep their collection order.
        sorted.sort(Comparator.comparingInt(class_9011::comp_2128).reversed());

        for (class_9011 entry : sorted) {
            String owner = entry.comp_2127();
            String text;

            // When the entry's owner has a team, the line is the prefix, then the owner, then the
            // suffix. Missing parts are skipped.
            class_268 team = scoreboard.method_1164(owner);
            if (team != null) {
                StringBuilder sb = new StringBuilder();
                if (team.method_1144() != null) {
                    sb.append(team.method_1144().getString());
                }
                sb.append(owner);
                if (team.method_1136() != null) {
                    sb.append(team.method_1136().getString());
                }
                text = sb.toString();
            } else if (entry.comp_2129() != null) {
                text = entry.comp_2129().getString();
            } else {
                text = owner;
            }

            // Strip formatting codes
            text = stripFormatting(text);
            result.add(text);
        }

        return result;
    }

    private static String stripFormatting(String text) {
        // Removes each § together with the character after it, then trims the surrounding spaces.
        return text.replaceAll("§.", "").trim();
    }

    private static int parseFirstInt(String text) {
        Matcher m = INT_PATTERN.matcher(text);
        if (m.find()) {
            try {
                // Fails when the digit run exceeds the int range, for example 99999999999, and
                // then 0 is returned.
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private static double parseFirstDouble(String text) {
        // Try double first (X.X format), then integer
        Matcher m = DOUBLE_PATTERN.matcher(text);
        if (m.find()) {
            try {
                return Double.parseDouble(m.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // With no decimal present, "40" gives 40.0, and text with no digits gives 0.
        return parseFirstInt(text);
    }

    private static String parseAfterColon(String text) {
        // Splits at the first colon, so "Map: Foo" gives "Foo". A colon at the end or no colon
        // gives an empty string.
        int idx = text.indexOf(':');
        if (idx >= 0 && idx + 1 < text.length()) {
            return text.substring(idx + 1).trim();
        }
        return "";
    }
}
