/*
 * Feeds the evrenor:modqol channel with hex payloads, then checks what the client sends back,
 * draws on the HUD and opens as screens. hud() joins with the GAME state first, so every feature
 * is tested during a running game; it then receives the given payloads, ticks once and renders one
 * frame. The map test runs a local HTTP server on the loopback address so a logo can be fetched
 * and drawn. The last test checks that broken or unknown payloads leave the earlier state in
 * place.
 */
package com.evrenor.zenamod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The evrenor:modqol server data, the HUD it feeds and its screens. */
class ModQoLTest extends HostTest {

    /** GAME_STATE: GAME, 300 s, 5 humans, 3 zombies, role ZOMBIE. */
    private static final String GAME = payload(1, 2, 300, 5, 3, "Nuit", "", "Ville", 1, 12.5, 0, 0, 0, 1.0f);
    /**
     * The 42 in this payload comes back as the 42m distance text.
     */
    private static final String TRACKER = payload(4, 90f, 42, true);
    /** TEAM: viewer ZOMBIE, the king Alice 12 blocks east and 8 north. */
    private static final String TEAM = payload(0x0B, 1, 1, "Alice", 2, 12f, -8f);
    /**
     * A 6 px square, 399 to 405 and 67 to 73, in F59E0B, expected on the minimap once TEAM is
     * received.
     */
    private static final String ALICE_MARKER = "fill 399 67 405 73 #FFF59E0B";

    private static String recv(String hex) {
        return "recv evrenor:modqol " + hex;
    }

    /** Joins a running game as a zombie, receives the payloads, and renders one frame. */
    private List<String> hud(String... payloads) {
        // GAME is received in its own run before the others, so every payload below lands while a
        // game is running.
        run("join localhost", recv(GAME));
        List<String> lines = new ArrayList<>();
        for (String p : payloads) lines.add(recv(p));
        lines.add("tick");
        lines.add("render");
        return run(lines.toArray(String[]::new));
    }

    @Test
    void joinSendsStatesAndConfigTogglesSendTheNewState() {
        List<String> out = run("join localhost");
        assertHas(out, "send evrenor:modqol 0201");
        assertHas(out, "send evrenor:modqol 0301");
        run("press rshift", "tick", "wait 400", "render");
        // Each config toggle sends its new state at once; the last byte of the expected hex
        // changes from 01 to 00.
        assertHas(run("mouse 300 112 0", "release"), "send evrenor:modqol 0200");
        assertHas(run("mouse 300 80 0", "release"), "send evrenor:modqol 0300");
        // The next join reports the saved states.
        out = run("press escape", "leave", "join localhost");
        // After leave and join, the changed bytes are sent again, so they come from the saved
        // config.
        assertHas(out, "send evrenor:modqol 0200");
        assertHas(out, "send evrenor:modqol 0300");
    }

    @Test
    void trackerShowsCompassNeedleAndDistance() {
        List<String> out = hud(TRACKER);
        assertHas(out, "text \"42m\"");
        assertHas(out, "#FFEF4444"); // aiguille
    }

    @Test
    void boosterShowsMultiplier() {
        assertHas(hud(payload(5, 2.0f)), "text \"⚡ x2.0\"");
    }

    @Test
    void objectiveShowsProgressBar() {
        List<String> out = hud(payload(6, "Infecter", 3, 10));
        assertHas(out, "text \"Objectif : Infecter\"");
        assertHas(out, "text \"3/10\"");
        // 3 of 10 over 150 px is 45 px: from x 165 to 210.
        assertHas(out, "fill 165 70 210 78 #FFFF5E5E"); // 30 % de 150 px
    }

    @Test
    void zoneAlertOnEnterAndLeave() {
        assertHas(hud(payload(7, "Eglise", true)), "text \"⚠ Zone : Eglise\"");
        // The leave message shows on the next frame, without another tick.
        assertHas(run(recv(payload(7, "Eglise", false)), "render"), "text \"Zone Eglise quittée\"");
    }

    @Test
    void achievementShowsToast() {
        List<String> out = hud(payload(8, "Premier sang", "1 kill"));
        assertHas(out, "text \"Premier sang\"");
        assertHas(out, "text \"1 kill\"");
    }

    @Test
    void cooldownShowsItsName() {
        assertHas(hud(payload(9, "Dash", 4000, 8000)), "text \"Dash\"");
    }

    @Test
    void killcamShowsKillerCard() {
        List<String> out = hud(payload(0x0A, "Bob", "", 1, "Epee", 3.5f, 7f, 10f, 3f, 2,
            1, "Eve", 10.0, 64.0, -5.0));
        assertHas(out, "text \"TUÉ PAR \"");
        assertHas(out, "text \"❤ 3.5/5\""); // en cœurs
        assertHas(out, "Assist : Eve");
    }

    @Test
    void teamPutsTeammatesOnTheMinimap() {
        assertHas(hud(TEAM), ALICE_MARKER);
    }

    @Test
    void leaderboardSortsPagesAndOpensThePlayerCard() {
        run("join localhost");
        // With no leaderboard data yet, the key opens no screen.
        assertLacks(run("key leaderboard", "tick"), "screen");
        // Ten rows (nine a page): Player has the fewest points and the most games.
        List<Object> fields = new ArrayList<>(List.of(10, "Player", 1, 99, 5, 5, 5, 1.0, 5.0));
        // The payload starts with the row count 10, then eight fields per row; A1 to A9 score 100
        // to 900 points, all above Player's 1, and play 1 to 9 games against Player's 99.
        for (int i = 1; i <= 9; i++) fields.addAll(List.of("A" + i, 100 * i, i, 10, 5, 1, 2.0, 10.0));
        List<String> out = run(recv(payload(0x0C, fields.toArray())), "key leaderboard", "tick", "wait 250", "render");
        assertHas(out, "screen LeaderboardScreen");
        // Ten rows at nine a page make two pages; A9, the highest score, heads page 1 and Player,
        // the lowest, lands on page 2.
        assertHas(out, "text \"Page 1/2\"");
        assertHas(out, "text \"A9\" 59 70");
        assertLacks(out, "text \"Player\"");
        // The click on the Games header sorts by games, where Player's 99 is the most.
        out = run("mouse 225 48 0", "release", "render");
        assertHas(out, "text \"Games ▼\"");
        assertHas(out, "text \"Player\" 59 70");
        out = run("mouse 100 72 0", "release", "render");
        assertHas(out, "text \"Rang #1\"");
        assertHas(out, "blit minecraft:textures/entity/player"); // tête depuis la liste des joueurs
        // A click on the card, drawn over the panel's right side, opens no row beneath it.
        out = run("mouse 300 100 0", "release", "render");
        assertHas(out, "text \"Rang #1\"");
        // Sorted by games, page 2 holds only the tenth row, A1 with a single game.
        out = run("mouse 410 241 0", "release", "render");
        assertHas(out, "text \"Page 2/2\"");
        assertHas(out, "text \"A1\" 59 70");
    }

    @Test
    void mapsAreRequestedThenListedFilteredDetailedWithFetchedLogos() throws Exception {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 32; y++) {
            // Each pixel's red is x * 8 and its green y * 8 over a blue of 0x28, so corner (31,
            // 31) is F8, F8, 28; * binds tighter than <<, and | comes last.
            for (int x = 0; x < 32; x++) img.setRGB(x, y, 0xFF000028 | x * 8 << 16 | y * 8 << 8);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Port 0 picks a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ville.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ville.png";
            run("join localhost");
            List<String> out = run("key maps", "tick");
            assertHas(out, "send evrenor:modqol 04");
            assertLacks(out, "screen");
            assertHas(run("cmd maps", "tick"), "send evrenor:modqol 04");
            // Two maps: the first with a 4 to 20 player range and the served logo, the second with
            // a 30 to 40 range and a URL containing a space; the final 12 is the online player
            // count.
            run(recv(payload(0x0D, 2, "ville", "Ville", "Evrenor", 4, 20, 3, 1, url,
                "port", "Port", "Zed", 30, 40, 0, 0, url.replace("ville", "port logo"), 12)));
            out = run("key maps", "tick", "render");
            assertHas(out, "screen MapListScreen");
            assertLacks(out, "error render"); // adresse de logo mal formée : initiale à la place
            assertHas(out, "text \"Port\"");
            assertHas(out, "text \"12 joueurs en ligne\"");
            String blit = null;
            // The logo may appear only after a delay, so a frame is rendered every 100 ms, up to
            // 50 times (about 5 s), until one blits an image texture.
            for (int i = 0; i < 50 && blit == null; i++) {
                blit = run("wait 100", "render").stream().filter(l -> l.startsWith("blit zenamod:img/"))
                    .findFirst().orElse(null);
            }
            assertTrue(blit != null, "logo never drawn");
            // The drawn texture's (31, 31) pixel must match the PNG corner colour FF F8 F8 28.
            assertHas(run("pixel " + blit.split(" ")[1] + " 31 31"), "#FFF8F828");
            // Filtre « Jouables » : 12 joueurs, Port (30-40) disparaît.
            out = run("mouse 50 60 0", "release", "render");
            assertHas(out, "text \"Jouables\"");
            assertLacks(out, "text \"Port\"");
            out = run("mouse 60 100 0", "release", "render");
            assertHas(out, "text \"4 - 20\"");
            assertHas(out, "text \"par Evrenor\"");
            // A new server starts empty: M asks again.
            assertHas(run("press escape", "leave", "join localhost", "key maps", "tick"), "send evrenor:modqol 04");
        } finally {
            server.stop(0);
        }
    }

    @Test
    void profileIsRequestedAndTheReplyOpensItsScreen() {
        run("join localhost");
        // The outbound request is built with the same helper, type 5 then a name; without an
        // argument the session's own Player is asked for.
        assertHas(run("key profile", "tick"), "send evrenor:modqol " + payload(5, "Player"));
        assertHas(run("cmd profile Bob", "tick"), "send evrenor:modqol " + payload(5, "Bob"));
        // Adds the named player to the player list so a head can be drawn on the profile.
        List<String> out = run("player Bob 00000000-0000-0000-0000-000000000b0b 3 64 3",
            recv(payload(0x0E, "Bob", 1200, 50, 80, 40, 20, 200, 4000, 3, 2)), "tick", "render");
        assertHas(out, "screen ProfileScreen");
        assertHas(out, "text \"1200\"");
        assertHas(out, "text \"2.00\"");
        assertHas(out, "text \"40.0%\"");
        assertHas(out, "blit minecraft:textures/entity/player");
        // Hors liste des joueurs, un pseudo avec une espace : pas de tête, pas d'erreur.
        out = run(recv(payload(0x0E, "Zed Mort", 1200, 50, 80, 40, 20, 200, 4000, 3, 2)), "tick", "render");
        assertHas(out, "text \"1200\"");
        assertLacks(out, "error render");
    }

    @Test
    void emptyShortMalformedAndUnknownPayloadsChangeNothing() {
        hud(TRACKER, TEAM);
        // GAME without its final float and with 9 humans; the count still reads 5 below, so the
        // whole short payload is rejected.
        String shortGame = payload(1, 2, 300, 9, 3, "Nuit", "", "Ville", 1, 12.5, 0, 0, 0);
        // The first line has no body at all, and the second starts with an unknown type byte.
        List<String> out = run("recv evrenor:modqol", recv("7f0102"), recv(shortGame),
            recv(payload(3, 0, 60, 2)),                      // VICTORY sans les points
            recv(payload(0x0B, 0, -1)),                      // TEAM, compte négatif
            recv(payload(0x0A, "Bob", "", 1, "Epee", 3.5f, 7f, 10f, 3f, 2, -1, 10.0, 64.0, -5.0)),
            recv(payload(0x0E, "Bob", 1200)),                // PROFILE tronqué
            recv(payload(5, 3.0f) + "ff"),                   // octets en trop : ignorés
            "tick", "render");
        // No error lines, and every earlier state remains: the GAME counts, the tracker distance
        // and the teammate marker, while the bad killcam and profile open nothing.
        assertLacks(out, "error");
        assertHas(out, "text \"❤ Humains : 5\"");
        assertHas(out, "text \"42m\"");                      // toujours en GAME
        assertHas(out, ALICE_MARKER);
        assertLacks(out, "TUÉ PAR");
        assertLacks(out, "screen");
        assertHas(out, "text \"⚡ x3.0\"");
    }
}
