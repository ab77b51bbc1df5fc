/*
 * Checks start-up registration, config loading, and how the mod builds game state from chat, the
 * action bar, titles, the sidebar, XP and server packets. It then checks that this state is shown
 * in the HUD panel and, once a game ends, in a recap screen. Events are fed through run, and
 * "tick" lets the mod process them. "wait 3100" followed by ticks gives the recap time to open,
 * and "render" returns the drawn text to assert on. A test that replaces the config closes the
 * host and sets it to null, so the next run boots a new host that reads the config again.
 */
package com.evrenor.zenamod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Start, chat and action bar, titles, sidebar and XP, leave and new game. */
class StartAndStateTest extends HostTest {

    /**
     * Sidebar scores 15 to 10 carry § colour codes. The mod strips the codes and reads the values,
     * which the panel later shows as "Humains : 12", "Rôle : Zombie" and "Points : 42.50" (42.5
     * formatted with two decimals).
     */
    private static final String[] GAME_SIDEBAR = {
        "sidebar 15 §eHumains: §f12", "sidebar 14 §cZombies: §f3", "sidebar 13 §7Scénario: §fNuit",
        "sidebar 12 §7Map: §fVillage", "sidebar 11 §7Rôle: §cZombie", "sidebar 10 §7Points: §f42.5"};

    @Test
    void startRegistersKeysCommandsChannelsAndHud() {
        List<String> start = boot().startLines();
        assertHas(start, "started");
        // Right shift opens the config screen and sends a modqol packet that starts with byte 01.
        // After escape, "cmd maps" sends one that starts with 04.
        List<String> out = run("join localhost", "press rshift", "tick");
        assertHas(out, "send evrenor:modqol 01");
        assertHas(out, "screen ConfigScreen");
        assertHas(run("press escape", "cmd maps", "tick"), "send evrenor:modqol 04");
        // The mod's HUD layer draws the panel once a game runs.
        out = run("title §6Le but de la partie", "xp 90", "tick 10", "render");
        assertHas(out, "text \"⏱ 1:30\"");
    }

    @Test
    void configIsReadFromTheConfigDirAndBrokenFilesGiveDefaults() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // With hudEnabled false, no "Humains :" panel is drawn even once a game has started.
        Files.writeString(gameDir.resolve("config/zenamod.json"), "{\"hudEnabled\": false}");
        boot();
        assertLacks(run("join localhost", "title but de la partie", "tick 10", "render"), "Humains :");
        // The host is closed and nulled so that the next run boots again and reads the broken
        // file. That file falls back to the defaults, so the panel is back.
        host.close();
        Files.writeString(gameDir.resolve("config/zenamod.json"), "{ not json");
        host = null;
        assertHas(run("join localhost", "title but de la partie", "tick 10", "render"), "Humains :");
    }

    @Test
    void chatAndActionBarFeedKillsDeathsAssistsPointsScenarioAndVictory() {
        run("join localhost", "title but de la partie");
        // Player kills Zed and Bob (2 kills), dies to Zed (1 death) and has one Assist line. The
        // action bar adds +12 and +0.5 for 12.5 points, and the Blackout scenario line makes the
        // panel show its darkness effect.
        run("chat « Zed a été tué par Player [Épée]", "chat « Player a été tué par Zed [Arc]",
            "chat Assist: [Z] Player", "chat « Bob a été tué par Player [Épée] (aide de: Zed)",
            "actionbar §a+12 pts", "actionbar +0.5 pts",
            "chat Scénario sélectionné : Blackout.");
        List<String> out = run("tick", "render");
        assertHas(out, "Effet Darkness pour tous");
        out = run("chat VICTOIRE ZOMBIE", "tick", "wait 3100", "tick 2");
        // The recap screen shows what the chat gave: 2 kills, 1 death, 1 assist, 12.5 points.
        assertHas(out, "screen RecapScreen");
        out = run("render");
        assertHas(out, "12.5");
        // Finds the line drawn just after the "Assists" label. Its value "1" is drawn at x 60.
        String assists = out.get(out.indexOf(out.stream().filter(l -> l.contains("Assists")).findFirst().orElseThrow()) + 1);
        assertTrue(assists.startsWith("text \"1\" 60 "), assists);
        assertHas(out, "VICTOIRE ZOMBIE");
    }

    @Test
    void titlesSetGameThenFinishWithWinner() {
        run("join localhost");
        // Before any game title is seen, no panel is drawn.
        assertLacks(run("tick 10", "render"), "Humains :");
        assertHas(run("title §6Le but de la partie : survivre", "tick 10", "render"), "Humains :");
        // The "Le roi a été tué" title ends the game as a zombie win.
        List<String> out = run("title §cLe roi a été tué", "tick", "wait 3100", "tick 2");
        assertHas(out, "screen RecapScreen");
        assertHas(run("render"), "VICTOIRE ZOMBIE");
    }

    @Test
    void sidebarAndXpGiveGameAndFinishValues() {
        run("join localhost");
        run(GAME_SIDEBAR);
        List<String> out = run("xp 125", "tick 10", "tick 10", "render");
        assertHas(out, "Humains : 12");
        assertHas(out, "Zombies : 3");
        assertHas(out, "Rôle : Zombie");
        assertHas(out, "Points : 42.50");
        assertHas(out, "2:05");
        // The sidebar is cleared and then replaced with the end-of-game lines. "PARTIE TERMINÉE"
        // marks the finish, "Victoire Humaine" gives the winner, and "Points gagnés: 44.81" is the
        // value the recap shows.
        run("sidebar clear", "sidebar 5 §6PARTIE TERMINÉE", "sidebar 4 §aVictoire Humaine",
            "sidebar 3 Durée: 1333s", "sidebar 2 Vos kills: 7", "sidebar 1 Points gagnés: 44.81");
        out = run("tick 10", "wait 3100", "tick 2");
        assertHas(out, "screen RecapScreen");
        out = run("render");
        assertHas(out, "44.81");
        assertHas(out, "VICTOIRE HUMAINE");
    }

    @Test
    void sidebarIsSkippedWhileServerDataIsFresh() {
        run("join localhost", "title but de la partie");
        // GAME_STATE from the server: GAME, 60 s, 5 humans, 2 zombies.
        run("recv evrenor:modqol " + payload(1, 2, 60, 5, 2, "Nuit", "", "Village", 0, 10.0, 0, 0, 0, 1.0f));
        run(GAME_SIDEBAR);
        List<String> out = run("tick 10", "render");
        assertHas(out, "Humains : 5");
        // The sidebar's 12 humans were ignored in favour of the server's 5.
        assertLacks(out, "Humains : 12");
    }

    @Test
    void leavingResetsStateAndLeavingFinishResetsFeatures() {
        run("join localhost");
        run(GAME_SIDEBAR);
        assertHas(run("tick 10", "render"), "Humains : 12");
        // Leaving clears the counts, so the new game shows 0 humans instead of the old 12.
        List<String> out = run("leave", "tick", "join localhost", "title but de la partie", "tick", "render");
        assertHas(out, "Humains : 0");
        // A second game after FINISH opens its own recap: the recap feature was reset.
        assertHas(run("chat VICTOIRE HUMAINE", "tick", "wait 3100", "tick 2"), "screen RecapScreen");
        // Escape closes the first recap, and a new game title starts a second game that can finish
        // again.
        run("press escape", "title but de la partie", "tick");
        assertHas(run("chat VICTOIRE ZOMBIE", "tick", "wait 3100", "tick 2"), "screen RecapScreen");
    }
}
