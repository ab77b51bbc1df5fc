package com.evrenor.zenamod.client.game;

import com.evrenor.zenamod.client.ZenamodClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Parses server chat messages to extract game events.
 * Handles kills, deaths, assists, points earned, and scenario announcements.
 */
public class MessageParser {

    // Pattern: "+XX pts" with optional spaces
    private static final Pattern POINTS_PATTERN = Pattern.compile("\\+(\\d+\\.?\\d*)\\s*pts");

    // Pattern: "a été tué par Name [..."
    private static final Pattern KILLED_BY_PATTERN = Pattern.compile("a été tué par (.+?)\\s*\\[");

    // Pattern: player name before death/elimination messages
    private static final Pattern DEATH_NAME_PATTERN = Pattern.compile("«\\s*(.+?)\\s+(?:a été tué|est mort)");

    // Pattern: scenario announcement
    private static final Pattern SCENARIO_PATTERN = Pattern.compile("Scénario sélectionné\\s*:\\s*(.+?)\\.");

    /**
     * Called for every chat message displayed to the player.
     * @param message The raw chat message
     * @param overlay true if it's an action bar message
     */
    public static void onChatMessage(class_2561 message, boolean overlay) {
        // Messages that arrive before a game state exists are dropped.
        GameState state = ZenamodClient.getInstance().getGameState();
        if (state == null) return;

        // Matching runs on text without § codes, e.g. "§cName" is read as "Name".
        String plain = stripFormatting(message.getString());

        // Action-bar text only feeds the points total and returns, so it never counts as a kill,
        // death, assist or scenario.
        if (overlay) {
            // Check for points in action bar: "+XX pts" or "+XX.X pts"
            Matcher m = POINTS_PATTERN.matcher(plain);
            // Only the first "+N pts" in a message is added; "+12.5 pts" adds 12.5 and "+3pts"
            // adds 3.
            if (m.find()) {
                try {
                    double pts = Double.parseDouble(m.group(1));
                    state.addPointsEarned(pts);
                } catch (NumberFormatException ignored) {}
            }
            return;
        }

        // Fetched once per message and shared by every check below.
        String myName = getMyName();

        // --- KILLS ---
        // Pattern: "a été tué par <name> [<role>]"
        if (plain.contains("a été tué par")) {
            Matcher killerMatcher = KILLED_BY_PATTERN.matcher(plain);
            // The killer is the text before the first "[", e.g. "a été tué par Name [Zombie]"
            // gives "Name"; with no "[" no kill is counted.
            if (killerMatcher.find()) {
                String killer = killerMatcher.group(1).trim();
                if (nameMatches(killer, myName)) {
                    state.incrementMyKills();
                }
            }
            // Check if WE died
            Matcher deathMatcher = DEATH_NAME_PATTERN.matcher(plain);
            // The victim is the name between "«" and "a été tué" or "est mort"; without "«" no
            // death is counted.
            if (deathMatcher.find()) {
                String victim = deathMatcher.group(1).trim();
                if (nameMatches(victim, myName)) {
                    state.incrementMyDeaths();
                }
            }
        }

        // --- DEATHS without killer ---
        if (plain.contains("est mort") && !plain.contains("tué par") && !plain.contains("trahi")) {
            // Lines with "tué par" or "trahi" are excluded, so this check never runs on a line the
            // kill or betrayal checks handle.
            Matcher deathMatcher = DEATH_NAME_PATTERN.matcher(plain);
            if (deathMatcher.find()) {
                String victim = deathMatcher.group(1).trim();
                if (nameMatches(victim, myName)) {
                    state.incrementMyDeaths();
                }
            }
        }

        // --- DEATHS by betrayal (trahi par) ---
        if (plain.contains("trahi par")) {
            Matcher deathMatcher = DEATH_NAME_PATTERN.matcher(plain);
            if (deathMatcher.find()) {
                String victim = deathMatcher.group(1).trim();
                if (nameMatches(victim, myName)) {
                    state.incrementMyDeaths();
                }
            }
        }

        // --- ASSISTS ---
        // Lines containing "aide de:" or "Assist:" that mention the player after that marker
        if ((plain.contains("aide de:") || plain.contains("Assist:"))
                && nameMatches(plain.substring(plain.contains("aide de:") ? plain.indexOf("aide de:") : plain.indexOf("Assist:")), myName)) {
            // Only the part after the marker is searched, so the killer or victim named earlier in
            // the line gets no assist.
            state.incrementMyAssists();
        }

        // --- SCENARIO ANNOUNCEMENT ---
        Matcher scenarioMatcher = SCENARIO_PATTERN.matcher(plain);
        // The scenario name is the text up to the first "." after the colon.
        if (scenarioMatcher.find()) {
            String scenarioName = scenarioMatcher.group(1).trim();
            state.setLastAnnouncedScenario(scenarioName);
            state.setScenarioAnnouncedTimeMs(System.currentTimeMillis());
        }

        // Also detect second scenario appearing: "Deuxième scénario: NAME"
        if (plain.contains("Deuxième scénario") || plain.contains("Deuxieme scenario")) {
            // Try to extract name after colon
            int idx = plain.lastIndexOf(':');
            // Accepts the accented and unaccented spelling; the text after the last colon, with
            // every dot removed, overwrites any name set just above.
            if (idx >= 0 && idx + 1 < plain.length()) {
                String name = plain.substring(idx + 1).replace(".", "").trim();
                if (!name.isEmpty()) {
                    state.setLastAnnouncedScenario(name);
                    state.setScenarioAnnouncedTimeMs(System.currentTimeMillis());
                }
            }
        }

        // --- VICTORY MESSAGE ---
        if (plain.contains("VICTOIRE HUMAINE")) {
            // Chat victory text is upper case; the mixed-case sidebar form is handled in
            // ScoreboardParser.
            state.setWinningTeam("Humain");
            // Entering FINISH arms the new-game reset that happens when the phase next changes.
            state.setPhase(GamePhase.FINISH);
        } else if (plain.contains("VICTOIRE ZOMBIE")) {
            state.setWinningTeam("Zombie");
            state.setPhase(GamePhase.FINISH);
        }
    }

    /**
     * Extended version that also processes game messages.
     */
    public static void onGameMessage(class_2561 message, boolean overlay) {
        // Game messages go through the same parsing as chat.
        onChatMessage(message, overlay);
    }

    private static String getMyName() {
        // Returns the display name when it is non-empty and differs from the account username;
        // otherwise, and when there is no player entity, the username.
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            // Get both display name and account name to handle tag prefixes
            String displayName = client.field_1724.method_5476().getString();
            String username = client.method_1548().method_1676();
            // Prefer display name (with tags) but fallback to username
            if (!displayName.equals(username) && !displayName.isEmpty()) {
                return displayName;
            }
            return username;
        }
        return client.method_1548().method_1676();
    }

    /**
     * Check if a name matches the player, handling tag prefixes.
     */
    private static boolean nameMatches(String text, String myName) {
        // A null or empty name never matches.
        if (myName == null || myName.isEmpty()) return false;
        class_310 client = class_310.method_1551();
        // Matching is by substring against up to three names: myName, the account username and the
        // entity display name.
        String username = client.method_1548().method_1676();
        // Direct match
        if (text.contains(myName)) return true;
        // If myName is the display name with tags, also check account username
        if (!myName.equals(username) && text.contains(username)) return true;
        // Check display name from player entity
        if (client.field_1724 != null) {
            String displayName = client.field_1724.method_5476().getString();
            if (!displayName.isEmpty() && text.contains(displayName)) return true;
        }
        return false;
    }

    private static String stripFormatting(String text) {
        // Removes "§" and the one character after it; unlike ScoreboardParser's version this does
        // not trim.
        return text.replaceAll("§.", "");
    }
}
