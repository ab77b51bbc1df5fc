/*
 * Drives the config screen and its layout editor through scripted input on the booted session,
 * then checks what gets drawn and what lands in config/zenamod.json. OPEN and EDITOR are the fixed
 * key and click sequences that reach the two screens, and savedConfig reads the file back. A
 * restart is done by closing the session and nulling host, so the next run boots again on the same
 * game directory.
 */
package com.evrenor.zenamod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The config screen (Right Shift) and the layout editor it opens, driven by mouse clicks,
 * drags, typing and keys on a 480x270 GUI. Sidebar icons: G 40-60, A 72-92, + 104-124, I 136-156,
 * C 168-188.
 */
class ConfigScreensTest extends HostTest {

    /**
     * The 200 ms wait before render lets the screen finish sliding in, so later clicks hit settled
     * positions.
     */
    private static final String[] OPEN = {"press rshift", "tick", "wait 200", "render"};
    private static final String[] EDITOR = {"press rshift", "tick", "mouse 20 145 0", "release", "render"};

    private String savedConfig() throws Exception {
        return Files.readString(gameDir.resolve("config/zenamod.json"));
    }

    private static void assertContains(String text, String part) {
        assertTrue(text.contains(part), () -> "expected <" + part + "> in:\n" + text);
    }

    @Test
    void configScreenChangesHudAutoGgThemeCrosshairAndOpensCredits() throws Exception {
        // A saved 40-character Auto GG message, longer than a text box holds by default.
        Files.createDirectories(gameDir.resolve("config"));
        // The message is 40 characters; the two backspaces below remove the final gg, so the
        // expected result is the same text ending in wp.
        Files.writeString(gameDir.resolve("config/zenamod.json"), "{\"autoGGMessage\": \"Merci a tous pour cette belle partie, gg\"}");
        run("join localhost");
        run(OPEN);
        // Général: the HUD card turns the panel off; the Auto GG box (scrolled into view) ends in "wp".
        run("mouse 100 50 0", "release", "scroll -10", "render", "mouse 60 250 0", "release",
            "press backspace", "press backspace", "type wp");
        // Apparence: preset Violet. Réticule: style DOT, size 7 (middle of the bar), halo off.
        run("mouse 20 80 0", "release", "mouse 170 60 0", "release",
            "mouse 20 110 0", "release", "mouse 140 60 0", "release", "mouse 146 108 0", "release",
            "mouse 60 130 0", "release");
        // Crédits: the first card asks first, Enter says yes.
        List<String> out = run("mouse 20 175 0", "release", "mouse 100 100 0", "release", "press enter");
        // Enter confirms the link prompt, so the session reports the link screen and then an
        // open-url line.
        assertHas(out, "screen ConfirmLinkScreen");
        assertHas(out, "open-url https://github.com/OpenBoatUtils/OpenBoatUtils");
        assertHas(run("press escape"), "screen none");

        String json = savedConfig();
        assertContains(json, "\"hudEnabled\": false");
        assertContains(json, "\"autoGGMessage\": \"Merci a tous pour cette belle partie, wp\"");
        // The int is concatenated in base ten, so the JSON holds the decimal value of 0xA78BFA.
        assertContains(json, "\"themeAccent1\": " + 0xA78BFA);
        // With the HUD card turned off, a started game draws no panel, so no Humains line appears.
        out = run("title §6Le but de la partie", "tick", "render");
        assertLacks(out, "Humains :");
        // A 7 px violet dot in the middle of the screen, without the halo.
        assertHas(out, "fill 237 132 244 139 #FFA78BFA");
        assertLacks(out, "#30A78BFA");
        // The 1100 ms wait lets the Auto GG delay pass before the tick that sends the edited
        // message.
        assertHas(run("chat VICTOIRE HUMAINE", "tick", "wait 1100", "tick"), "chat-sent Merci a tous pour cette belle partie, wp");
    }

    @Test
    void pickerColourSurvivesARestartAndSliderAndLinkPromptStayInBounds() throws Exception {
        // The A1 picker opens at (162, 104) once the section has slid in; dragging its R slider
        // past the end gives R = 255.
        run("join localhost");
        run(OPEN);
        run("mouse 20 80 0", "release", "wait 200", "render", "mouse 60 115 0", "release", "render",
            "mouse 186 148 0", "drag 400 148", "release", "render", "press escape");
        // Dragging R to the end turns the default 0x00DDFF into 0xFFDDFF; only the red byte
        // changes, to 255.
        assertContains(savedConfig(), "\"themeAccent1\": " + 0xFFDDFF);
        // Closing and nulling host makes the next run boot a new session on the same game
        // directory, so the colour can only come from the saved file.
        host.close();
        host = null;
        run("join localhost");
        List<String> out = run(OPEN);
        // The G sidebar icon (40-60) is drawn in the saved accent with FF alpha.
        assertHas(out, "text \"G\" 17 46 #FFFFDDFF");
        // Reopened, the picker starts from the saved colour instead of writing its default back.
        out = run("mouse 20 80 0", "release", "wait 200", "render", "mouse 60 115 0", "release", "render", "render");
        assertHas(out, "text \"#FFDDFF\" 208 121");
        assertLacks(out, "text \"#00DDFF\"");

        // The size slider drag is clamped to 3..10.
        assertHas(run("mouse 20 110 0", "release", "mouse 146 108 0", "drag 600 108", "release", "render"),
            "Taille : 10");
        // Saying no to a credits link goes back to the screen and opens nothing.
        out = run("mouse 20 175 0", "release", "mouse 100 100 0", "release", "press escape");
        // Escape on the prompt returns to ConfigScreen rather than closing everything, and no
        // open-url line is produced.
        assertHas(out, "screen ConfigScreen");
        assertLacks(out, "open-url");
    }

    @Test
    void layoutEditorMovesAndResizesWhereTheFeaturesDraw() throws Exception {
        run("join localhost", "title §6Le but de la partie", "sidebar 15 §eHumains: §f12",
            "sidebar 11 §7Rôle: §cZombie", "tick 10",
            "chat Scénario sélectionné : Blackout.");
        List<String> out = run(EDITOR);
        assertHas(out, "screen InterfaceEditScreen");
        // The features hide behind the editor, which draws its own previews.
        assertLacks(out, "Blackout");
        assertHas(out, "text \"Kill feed\" 389 176");
        assertHas(out, "text \"Boussole\" 411 95");
        // Each drag moves a module by the pointer's offset; the HUD goes from (50, 40) to (150,
        // 140), +100 on both axes, which gives the hudX of 105 checked below.
        run("mouse 50 40 0", "drag 150 140", "release",         // HUD panel
            "mouse 195 176 0", "drag 195 226", "release",       // its handle: x1.5
            "mouse 435 135 0", "drag 60 200", "release",        // compass
            "mouse 200 60 0", "drag 200 230", "release",        // scenario
            "mouse 370 200 0", "drag 370 20", "release",        // kill feed
            "mouse 400 30 0", "drag 300 150", "release");       // minimap
        out = run("press escape");
        assertHas(out, "screen ConfigScreen");
        String json = savedConfig();
        assertContains(json, "\"hudX\": 105");
        assertContains(json, "\"hudScale\": 1.5");
        assertContains(json, "\"compassX\": 60");
        assertContains(json, "\"minimapY\": 126");

        out = run("press escape", "chat « Zed a été tué par Player [Épée]",
            "recv evrenor:modqol " + payload(4, 90f, 42, true), "tick", "wait 250", "render");
        // The timer now draws at scale 1.50, the size set with the handle drag.
        assertHas(out, "text \"⏱ 0:00\" 119 113 #FFFF5E5E scale 1.50");
        assertHas(out, "text \"42m\" 51 232");
        assertHas(out, "text \"⚡ Scénario: Blackout\" 171 225");
        // The kill feed box (120x60) now at (356, 0): entries end at its right edge, the newest at its bottom.
        assertHas(out, "fill 434 44 476 60");
        assertHas(out, "text \"Kill!\" 442 48");
        // The minimap background starts at the saved Y of 126 and spans 96 px on each side, from
        // 278 to 374 and from 126 to 222.
        assertHas(out, "fill 278 126 374 222 #E0101014");
    }

    @Test
    void layoutEditorKeepsModulesOnScreenAndScalesInRange() throws Exception {
        run("join localhost");
        run(EDITOR);
        // Dragged past the corner, the HUD panel (92x73) stops at the screen edge.
        run("mouse 50 40 0", "drag 900 900", "release");
        // Its handle is now at (480, 270): far down stops at the x2.0 ceiling.
        assertHas(run("mouse 478 268 0", "drag 478 900", "release", "render"), "x2.0");
        // The minimap grows to its 160 px ceiling and is pushed back inside the screen; a right
        // click turns its rotation off and the wheel over it zooms.
        run("mouse 400 30 0", "drag 900 900", "release", "mouse 478 268 0", "drag 478 900", "release",
            "mouse 400 150 1", "release", "scroll 1");
        run("press escape");
        String json = savedConfig();
        // The 92x73 panel clamped at the corner sits at 480 - 92 = 388 and 270 - 73 = 197.
        assertContains(json, "\"hudX\": 388");
        assertContains(json, "\"hudY\": 197");
        assertContains(json, "\"hudScale\": 2.0");
        // At its 160 px ceiling the minimap is pushed to 480 - 160 = 320 and 270 - 160 = 110.
        assertContains(json, "\"minimapX\": 320");
        assertContains(json, "\"minimapY\": 110");
        assertContains(json, "\"minimapSize\": 160");
        assertContains(json, "\"minimapRotate\": false");
        assertContains(json, "\"minimapZoom\": 3.0");
    }
}
