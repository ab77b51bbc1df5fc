package com.evrenor.zenamod.client.game;

import com.evrenor.zenamod.client.ZenamodCommon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Turns French game messages into GameState updates. Action-bar text only feeds points. Chat text
 * runs through every check below, so one message can match several.
 */
public class MessageParser {

    /**
     * The leading "+" is required. It matches "+12 pts" and "+0.75 pts" but never a negative
     * amount.
     */
    private static final Pattern POINTS_PATTERN = Pattern.compile("\\+(\\d+\\.?\\d*)\\s*pts");

    // "Name a été tué par Killer [Weapon ..."
    private static final Pattern KILLED_BY_PATTERN = Pattern.compile(
            "a été tué par (.+?)\\s*\\[");

    // Victim name after « followed by "a été tué" or "est mort"
    private static final Pattern DEATH_NAME_PATTERN = Pattern.compile(
            "«\\s*(.+?)\\s+(?:a été tué|est mort)");

    // Scenario announcement patterns
    private static final Pattern SCENARIO_PATTERN = Pattern.compile(
            "Scénario sélectionné\\s*:\\s*(.+?)\\.");

    /**
     * Public API — called when a chat/system message is received.
     */
    public static void onChatMessage(Component message, boolean overlay) {
        GameState gs = ZenamodCommon.getInstance().getGameState();
        if (gs == null) return;

        // Removing colour codes first lets the patterns match the visible text.
        String text = stripFormatting(message.getString());

        // === ACTION BAR patterns (points) ===
        if (overlay) {
            // Points: "+0.75 pts" in action bar
            Matcher m = POINTS_PATTERN.matcher(text);
            if (m.find()) {
                try {
                    // The capture is digits with an optional dot, so "+3. pts" yields "3.", which
                    // parses as 3.0.
                    double pts = Double.parseDouble(m.group(1));
                    gs.addPointsEarned(pts);
                } catch (NumberFormatException ignored) {}
            }
            // Action-bar messages stop here and never reach the chat rules.
            return;
        }

        // === CHAT patterns ===
        String playerName = getMyName();

        // Kill/Death via "a été tué par" in chat
        if (text.contains("a été tué par")) {
            Matcher killMatcher = KILLED_BY_PATTERN.matcher(text);
            if (killMatcher.find()) {
                // The lazy capture stops at the first "[", so the weapon tag is excluded from the
                // killer name.
                String killer = killMatcher.group(1).trim();
                if (nameMatches(killer, playerName)) {
                    gs.incrementMyKills();
                }
            }
            Matcher deathMatcher = DEATH_NAME_PATTERN.matcher(text);
            if (deathMatcher.find()) {
                String victim = deathMatcher.group(1).trim();
                if (nameMatches(victim, playerName)) {
                    gs.incrementMyDeaths();
                }
            }
        }

        // "est mort" (no killer) and "trahi par" (betrayal)
        if (text.contains("est mort") && !text.contains("tué par") && !text.contains("trahi")) {
            Matcher deathMatcher = DEATH_NAME_PATTERN.matcher(text);
            if (deathMatcher.find()) {
                String victim = deathMatcher.group(1).trim();
                if (nameMatches(victim, playerName)) {
                    gs.incrementMyDeaths();
                }
            }
        }
        if (text.contains("trahi par")) {
            Matcher deathMatcher = DEATH_NAME_PATTERN.matcher(text);
            if (deathMatcher.find()) {
                String victim = deathMatcher.group(1).trim();
                if (nameMatches(victim, playerName)) {
                    gs.incrementMyDeaths();
                }
            }
        }

        // Assist: "aide de: Name" or "Assist: [tag] Name"
        if (text.contains("aide de:") || text.contains("Assist:")) {
            // Only the part from the marker on is searched, so the killer or victim named earlier
            // in the line gets no assist.
            if (nameMatches(text.substring(text.contains("aide de:") ? text.indexOf("aide de:") : text.indexOf("Assist:")), playerName)) {
                gs.incrementMyAssists();
            }
        }

        // Scenario announcement
        Matcher scenarioMatcher = SCENARIO_PATTERN.matcher(text);
        if (scenarioMatcher.find()) {
            String scenarioName = scenarioMatcher.group(1).trim();
            gs.setLastAnnouncedScenario(scenarioName);
            gs.setScenarioAnnouncedTimeMs(System.currentTimeMillis());
        }

        // Deuxième scénario
        if (text.contains("Deuxième scénario") || text.contains("Deuxieme scenario")) {
            // Takes the text after the last colon and drops every dot. For example, "Deuxième
            // scénario : Nuit." gives "Nuit".
            int colonIdx = text.lastIndexOf(':');
            if (colonIdx >= 0 && colonIdx + 1 < text.length()) {
                String scenarioName = text.substring(colonIdx + 1).replace(".", "").trim();
                if (!scenarioName.isEmpty()) {
                    gs.setLastAnnouncedScenario(scenarioName);
                    gs.setScenarioAnnouncedTimeMs(System.currentTimeMillis());
                }
            }
        }

        // Victory detection
        if (text.contains("VICTOIRE HUMAINE")) {
            // Going through setPhase lets the later exit from FINISH be detected as a new game.
            gs.setWinningTeam("Humain");
            gs.setPhase(GamePhase.FINISH);
        } else if (text.contains("VICTOIRE ZOMBIE")) {
            gs.setWinningTeam("Zombie");
            gs.setPhase(GamePhase.FINISH);
        }
    }

    /**
     * Public API — called when a game message (non-chat) is received.
     */
    public static void onGameMessage(Component message, boolean overlay) {
        onChatMessage(message, overlay);
    }

    /**
     * Prefers a non-empty display name that differs from the account name. Without a player
     * entity, the account name is used.
     */
    private static String getMyName() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Prefer display name when it differs from the username, fallback to username
            String display = mc.player.getDisplayName().getString();
            String username = mc.getUser().getName();
            return !display.equals(username) && !display.isEmpty() ? display : username;
        }
        return mc.getUser().getName();
    }

    /**
     * Plain substring search on the given name, then the account name, then the current display
     * name. A name contained inside a longer one also matches. A null or empty name never matches.
     */
    private static boolean nameMatches(String text, String playerName) {
        if (playerName == null || playerName.isEmpty()) return false;
        Minecraft mc = Minecraft.getInstance();
        String username = mc.getUser().getName();
        // Check both display name and username
        if (text.contains(playerName)) return true;
        if (!playerName.equals(username) && text.contains(username)) return true;
        if (mc.player != null) {
            String display = mc.player.getDisplayName().getString();
            if (!display.isEmpty() && text.contains(display)) return true;
        }
        return false;
    }

    private static String stripFormatting(String s) {
        // "§" and the character after it make up one formatting code.
        return s.replaceAll("§.", "");
    }
}
