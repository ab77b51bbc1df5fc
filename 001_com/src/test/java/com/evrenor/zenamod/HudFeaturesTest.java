/*
 * Plays out games through scripted chat, title, sidebar, XP and block lines, and checks the HUD
 * features from the drawn, played or sent output. game() starts a round with the title and sidebar
 * lines, then ticks ten times so the sidebar is read. Most tests build on it before sending kills,
 * deaths, role changes or a finish line.
 */
package com.evrenor.zenamod;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The HUD features, driven by chat, titles, sidebar, XP, blocks and keys. */
class HudFeaturesTest extends HostTest {

    /**
     * A kill by the session's own player, Player, in the chat format the kill feed reads; DEATH
     * below swaps the two names.
     */
    private static final String KILL = "chat « Zed a été tué par Player [Épée]";
    private static final String DEATH = "chat « Player a été tué par Zed [Arc]";

    /** Joins and starts a game as the given role (the sidebar is read every 10th tick). */
    private void game(String role) {
        // xp 90 sets the round time, so the panel then shows 1:30.
        run("join localhost", "title §6Le but de la partie", "sidebar 15 §eHumains: §f12",
            "sidebar 11 §7Rôle: " + role, "xp 90", "tick 10");
    }

    private List<String> becomeZombie() {
        return run("sidebar 11 §7Rôle: §cZombie", "tick 10", "render");
    }

    @Test
    void hudPanelShowsTheRoundUntilFinish() {
        // Before the title and sidebar lines no game is running, so no timer is drawn.
        assertLacks(run("join localhost", "tick 10", "render"), "⏱");
        game("§cZombie");
        List<String> out = run("render");
        assertHas(out, "text \"⏱ 1:30\"");
        assertHas(out, "text \"Rôle : Zombie\" 14 51 #FFFF5E5E");
        // The finish line ends the round, and the role line goes away with it.
        assertLacks(run("chat VICTOIRE ZOMBIE", "tick", "render"), "Rôle :");
    }

    @Test
    void scenarioBannerShowsTheDatabaseTextOfKnownScenarios() {
        game("§aHumain");
        List<String> out = run("chat Scénario sélectionné : Blackout.", "tick", "render");
        assertHas(out, "text \"⚡ Scénario: Blackout\"");
        assertHas(out, "text \"Effet Darkness pour tous\"");
        // A scenario the database does not know shows no banner.
        assertLacks(run("chat Scénario sélectionné : Brouillard.", "tick", "render"), "⚡ Scénario");
    }

    @Test
    void autoGgIsSentOnceAfterItsDelay() {
        game("§aHumain");
        // Two ticks right after the finish send nothing; the message waits for its delay.
        assertLacks(run("chat VICTOIRE HUMAINE", "tick", "tick"), "chat-sent");
        List<String> out = run("wait 1100", "tick", "wait 50", "tick");
        // Exactly one line: the extra tick after wait 50 shows it is not sent a second time.
        assertTrue(out.stream().filter(l -> l.equals("chat-sent gg")).count() == 1, () -> String.join("\n", out));
    }

    @Test
    void recapOpensThreeSecondsAfterFinishWithItsValuesAndFermerClosesIt() {
        game("§aHumain");
        run(KILL, "tick");
        // 1500 ms is short of the 3 s delay; the 1600 ms that follow bring the total to 3100 ms.
        assertLacks(run("chat VICTOIRE HUMAINE", "tick", "wait 1500", "tick", "tick"), "screen RecapScreen");
        assertHas(run("wait 1600", "tick", "tick"), "screen RecapScreen");
        List<String> out = run("wait 250", "render");
        assertHas(out, "VICTOIRE HUMAINE");
        assertHas(out, "text \"1\"");
        assertHas(out, "text \"Fermer\" 222 209");
        // A press at (240, 212), inside the Fermer text drawn from (222, 209), closes the screen.
        assertHas(run("mouse 240 212 0"), "screen none");
        // Shown once a game: later FINISH ticks do not open it again.
        assertLacks(run("tick", "tick"), "screen RecapScreen");
    }

    @Test
    void zombieVignetteOnlyForZombies() {
        game("§aHumain");
        assertLacks(run("render"), "#252ECC71");
        // A 16 px strip over the full 270 px height, drawn at alpha 0x25.
        assertHas(becomeZombie(), "fill 0 0 16 270 #252ECC71");
    }

    @Test
    void killFeedShowsKillsDeathsAndStreaksThatDeathsReset() {
        game("§aHumain");
        // The streak runs 1, 2, the death resets it, and the next kill starts again at 1, so there
        // is no triple yet.
        List<String> out = run(KILL, KILL, "tick", DEATH, "tick", KILL, "tick", "render");
        assertHas(out, "text \"Kill!\"");
        assertHas(out, "text \"Death\"");
        assertLacks(out, "TRIPLE KILL!");
        // Two more kills make three in a row, which shows TRIPLE KILL!.
        assertHas(run(KILL, KILL, "tick", "render"), "text \"TRIPLE KILL!\"");
    }

    @Test
    void infectionFlashOnHumanToZombieForOneAndAHalfSeconds() {
        game("§aHumain");
        assertLacks(run("render"), "INFECTÉ");
        List<String> out = run("sidebar 11 §7Rôle: §cZombie", "tick 10", "wait 120", "render");
        assertHas(out, "text \"INFECTÉ !\"");
        // 120 ms plus 1500 ms is past the 1.5 s flash.
        assertLacks(run("wait 1500", "tick", "render"), "INFECTÉ");
    }

    @Test
    void eventSoundsForKillsStreaksDeathsInfectionAndFinish() {
        game("§aHumain");
        List<String> out = run(KILL, KILL, KILL, "tick");
        // One pickup sound per kill; the third kill, a streak of three, also plays
        // challenge_complete at pitch 1.2, while the finish below uses pitch 1.0.
        assertTrue(out.stream().filter(l -> l.equals("sound minecraft:entity.experience_orb.pickup volume 1.0 pitch 1.5")).count() == 3);
        assertHas(out, "sound minecraft:ui.toast.challenge_complete volume 1.0 pitch 1.2");
        assertHas(run(DEATH, "tick"), "sound minecraft:entity.blaze.hurt");
        assertHas(becomeZombie(), "sound minecraft:entity.zombie_villager.converted");
        assertHas(run("chat VICTOIRE ZOMBIE", "tick"), "sound minecraft:ui.toast.challenge_complete volume 1.0 pitch 1.0");
    }

    @Test
    void customCrosshairReplacesTheVanillaOneDuringAGameInTheRoleColour() {
        assertHas(run("join localhost", "tick", "render"), "hud minecraft:crosshair");
        game("§aHumain");
        List<String> out = run("render");
        assertLacks(out, "hud minecraft:crosshair");
        // An 11 px by 1 px bar, from 235 to 246 around the 240 centre, in the human colour;
        // turning Zombie switches it to the FF5E5E also used for the Zombie role text.
        assertHas(out, "fill 235 135 246 136 #FF00DDFF");
        assertHas(becomeZombie(), "fill 235 135 246 136 #FFFF5E5E");
    }

    @Test
    void minimapDrawsLoadedBlocksAndTheJKeyZoomIsSaved() throws Exception {
        game("§aHumain");
        run("block 0 0 0 minecraft:grass_block", "block 1 0 0 minecraft:stone", "tick 22");
        List<String> out = run("pixel zenamod:minimap/terrain 64 64", "pixel zenamod:minimap/terrain 65 64",
            "pixel zenamod:minimap/terrain 0 0", "render");
        String grass = out.get(0), stone = out.get(1);
        // Texture pixel (64, 64) is block 0, 0, 0 and (65, 64) is the stone at x 1; the grass
        // pixel must be opaque and differ from both #FF0C0C10 and the stone.
        assertTrue(grass.matches("pixel \\S+ 64 64 #FF.*") && !grass.endsWith("#FF0C0C10"), grass);
        assertNotEquals(grass.substring(grass.indexOf('#')), stone.substring(stone.indexOf('#')));
        assertTrue(out.get(2).endsWith("#00000000"), out.get(2)); // unloaded chunk: transparent
        assertHas(out, "blit zenamod:minimap/terrain");

        assertHas(run("key minimap_zoom", "tick"), "Minimap : zoom x3.0");
        assertTrue(Files.readString(gameDir.resolve("config/zenamod.json")).contains("\"minimapZoom\": 3.0"));
        host.close();
        host = null;
        // After the restart the zoom goes on from the saved 3.0 to 4.0, so the key both saves the
        // value and finds it loaded.
        assertHas(run("join localhost", "key minimap_zoom", "tick"), "Minimap : zoom x4.0");
    }
}
