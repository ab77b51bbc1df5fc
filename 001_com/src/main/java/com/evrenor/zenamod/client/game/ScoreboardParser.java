/*
 * Reads the sidebar scoreboard into GameState on every tenth tick call, provided a level and
 * player exist and ModQoLPackets reports no server data. In GAME or STARTING it first copies the
 * player's XP level into the remaining seconds. It then collects the sidebar lines in display
 * order with colour codes removed. Finish parsing runs if any line holds "PARTIE TERMIN";
 * otherwise game parsing runs if any line holds "Humains:". Numbers and text are pulled from each
 * line by simple substring, regex and colon rules.
 */
package com.evrenor.zenamod.client.game;

import com.evrenor.zenamod.client.network.ModQoLPackets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class ScoreboardParser {

    /**
     * Matches the first run of digits; DOUBLE_PATTERN needs digits on both sides of a dot.
     */
    private static final Pattern INT_PATTERN = Pattern.compile("(\\d+)");
    private static final Pattern DOUBLE_PATTERN = Pattern.compile("(\\d+\\.\\d+)");

    /**
     * A static counter, so the rate limit is shared by every call no matter which GameState is
     * passed.
     */
    private static int tickCounter = 0;

    public static void tick(Minecraft mc, GameState gs) {
        tickCounter++;
        // Parsing runs on calls 10, 20, 30 and so on; the other nine of each ten return at once.
        if (tickCounter % 10 != 0) return;
        if (mc.level == null || mc.player == null) return;
        // Data from server packets takes priority over scoreboard line parsing
        if (ModQoLPackets.isReceivingFromServer()) return;

        // During a game, the remaining time is shown as the player's XP level
        if (gs.getPhase() == GamePhase.GAME || gs.getPhase() == GamePhase.STARTING) {
            // The XP level is used as the countdown value, and setRemainingSeconds clamps it at
            // zero.
            gs.setRemainingSeconds(mc.player.experienceLevel);
        }

        Scoreboard scoreboard = mc.level.getScoreboard();
        Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        // With no sidebar objective, the phase and all counts stay as they were.
        if (objective == null) {
            // No sidebar: STARTING stays, waiting for real game data
            return;
        }

        List<String> lines = getSidebarLines(scoreboard, objective);
        if (lines.isEmpty()) return;

        // If a sidebar holds both markers, the finish check comes first and wins.
        boolean hasPartieTerminee = false;
        boolean hasHumains = false;

        for (String line : lines) {
            if (line.contains("PARTIE TERMIN")) {
                hasPartieTerminee = true;
            }
            if (line.contains("Humains:")) {
                hasHumains = true;
            }
        }

        if (hasPartieTerminee) {
            parseFinishScoreboard(lines, gs);
        } else if (hasHumains) {
            parseGameScoreboard(lines, gs);
        }
    }

    private static void parseGameScoreboard(List<String> lines, GameState gs) {
        // Ensure phase is GAME when we find game data (transition from LOBBY)
        if (gs.getPhase() == GamePhase.LOBBY) {
            // Only LOBBY is promoted to GAME; STARTING and FINISH stay as they are.
            gs.setPhase(GamePhase.GAME);
        }

        for (String line : lines) {
            if (line.contains("Humains:")) {
                gs.setHumanCount(parseFirstInt(line));
            } else if (line.contains("Zombies:")) {
                gs.setZombieCount(parseFirstInt(line));
            } else if (line.contains("Scenario2:") || line.contains("Sc\u00e9nario2:")) {
                gs.setScenario2(parseAfterColon(line));
            } else if (line.contains("Scenario:") || line.contains("Sc\u00e9nario:")) {
                gs.setScenario1(parseAfterColon(line));
            } else if (line.contains("Map:")) {
                gs.setMapName(parseAfterColon(line));
            } else if (line.contains("Role:") || line.contains("R\u00f4le:")) {
                String roleStr = parseAfterColon(line);
                // "Premier" is tested before "Zombie", so "Premier Zombie" maps to PREMIER_ZOMBIE.
                // Unrecognised text keeps the previous role.
                if (roleStr.contains("Premier")) {
                    gs.setRole(PlayerRole.PREMIER_ZOMBIE);
                } else if (roleStr.contains("Zombie")) {
                    gs.setRole(PlayerRole.ZOMBIE);
                } else if (roleStr.contains("Humain")) {
                    gs.setRole(PlayerRole.HUMAIN);
                } else if (roleStr.contains("Roi")) {
                    gs.setRole(PlayerRole.ROI);
                }
            } else if (line.contains("Points:")) {
                // "Points: 12.5" gives 12.5; "Points: 12" fails the decimal pattern and falls back
                // to the integer parse, giving 12.0.
                gs.setPoints(parseFirstDouble(line));
            }
        }
    }

    /**
     * Entering FINISH through setPhase does not trigger the new-game reset, which fires only on
     * leaving FINISH.
     */
    private static void parseFinishScoreboard(List<String> lines, GameState gs) {
        if (gs.getPhase() != GamePhase.FINISH) {
            gs.setPhase(GamePhase.FINISH);
        }

        for (String line : lines) {
            if (line.contains("Victoire Humaine")) {
                gs.setWinningTeam("Humain");
            } else if (line.contains("Victoire Zombie")) {
                gs.setWinningTeam("Zombie");
            } else if (line.contains("Dur") && line.contains("e:")) {
                // "Durée: 1333s" or similar
                gs.setFinishDurationSeconds(parseFirstInt(line));
            } else if (line.contains("Vos kills:")) {
                gs.setFinishKills(parseFirstInt(line));
            } else if (line.contains("Points gagn")) {
                // "Points gagnés: 44.81"
                gs.setFinishPoints(parseFirstDouble(line));
            }
        }
    }

    /**
     * Extract sidebar lines with prefix/suffix applied — same format users see in-game.
     */
    private static List<String> getSidebarLines(Scoreboard scoreboard, Objective objective) {
        List<String> result = new ArrayList<>();

        // Copied into an ArrayList so the list can be sorted in place whatever collection type the
        // scoreboard returns.
        List<PlayerScoreEntry> entries = new ArrayList<>(scoreboard.listPlayerScores(objective));
        entries.sort(Comparator.comparingInt(PlayerScoreEntry::value).reversed());

        for (PlayerScoreEntry entry : entries) {
            String holder = entry.owner();
            PlayerTeam team = scoreboard.getPlayersTeam(holder);
            String text;
            if (team != null) {
                StringBuilder sb = new StringBuilder();
                if (team.getPlayerPrefix() != null) sb.append(team.getPlayerPrefix().getString());
                sb.append(holder);
                if (team.getPlayerSuffix() != null) sb.append(team.getPlayerSuffix().getString());
                text = sb.toString();
            } else {
                if (entry.display() != null) {
                    text = entry.display().getString();
                } else {
                    text = holder;
                }
            }
            text = stripFormatting(text);
            result.add(text);
        }

        return result;
    }

    private static String stripFormatting(String s) {
        // Drops each "§" and the character after it, then trims. For example "§aHumains: §f5"
        // becomes "Humains: 5".
        return s.replaceAll("§.", "").trim();
    }


    /**
     * Returns the first digit run, so "Humains: 12 (3)" gives 12. No digits gives 0, and a run too
     * large for an int also gives 0 through the caught exception.
     */
    private static int parseFirstInt(String s) {
        Matcher m = INT_PATTERN.matcher(s);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private static double parseFirstDouble(String s) {
        Matcher m = DOUBLE_PATTERN.matcher(s);
        if (m.find()) {
            try {
                return Double.parseDouble(m.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // Without a decimal point the whole-number value is used, widened to double.
        return parseFirstInt(s);
    }

    /**
     * Splits at the first colon only, so "Map: A: B" gives "A: B". A missing colon, or a colon at
     * the end of the line, gives "".
     */
    private static String parseAfterColon(String s) {
        int idx = s.indexOf(':');
        if (idx >= 0 && idx + 1 < s.length()) {
            return s.substring(idx + 1).trim();
        }
        return "";
    }
}
