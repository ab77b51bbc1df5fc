/*
 * Drives the scripted host with text commands and checks its output lines for two client features.
 * The first is holding the rear-view key, which turns the camera around and hides the hand, the
 * main HUD and the crosshair. The second is the zombiedis:disguise packet, which makes a player be
 * drawn as a mob together with that player's equipped items. The helpers build packet commands
 * (disguise), pick out the first submit line drawn for an entity (drawn), and join a world holding
 * two players (withBobAndAlice). Each later run call continues the session that the earlier calls
 * built.
 */
package com.evrenor.zenamod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Rear view (camera, hand, main HUD, crosshair) and disguises (zombiedis:disguise). */
class RearViewAndDisguiseTest extends HostTest {

    /**
     * Two well-formed and distinct UUIDs, so the packets and the "player" lines name the same two
     * players.
     */
    private static final String BOB = "11111111-1111-1111-1111-111111111111";
    private static final String ALICE = "22222222-2222-2222-2222-222222222222";

    /** A disguise packet: each field as a VarInt length then UTF-8 bytes. */
    private static String disguise(String action, String uuid, String mobId) {
        // Each field is written as one length byte in hex ("%02x") and then its bytes in hex. This
        // matches a VarInt only while a field is shorter than 128 bytes. For example, "disguise"
        // has 8 bytes, so it becomes "08" followed by 16 hex digits. An empty mob id becomes just
        // "00", which is how undisguise is sent.
        StringBuilder hex = new StringBuilder("recv zombiedis:disguise ");
        for (String s : new String[] {action, uuid, mobId}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            hex.append(String.format("%02x", b.length)).append(HexFormat.of().formatHex(b));
        }
        return hex.toString();
    }

    /** The first submit drawn for that entity in a world frame. */
    private static String drawn(List<String> out, String entity) {
        // Relies on the "entity <name>" line being followed directly by that entity's first submit
        // line in the world output.
        return out.get(out.indexOf("entity " + entity) + 1);
    }

    private List<String> withBobAndAlice(String... lines) {
        // Bob stands at x=3 and Alice at x=-3, both at y=64. That is where the positions 3.00 and
        // -3.00 at 63.88 in the expected lines below come from.
        run("join localhost", "player Bob " + BOB + " 3 64 0", "player Alice " + ALICE + " -3 64 0");
        return run(lines);
    }

    @Test
    void holdingRearViewTurnsTheCameraAndHidesHandHudAndCrosshair() {
        List<String> out = run("join localhost", "look 90 30", "equip Player mainhand diamond_sword",
                "key rear_view down", "world", "render");
        // The look is yaw 90 and pitch 30. Rear view adds 180 to the yaw (90+180=270) and negates
        // the pitch (30 becomes -30), while the camera stays at eye height 1.62.
        assertHas(out, "camera 0.00 1.62 0.00 yaw 270.0 pitch -30.0");
        assertLacks(out, "hand ");
        assertLacks(out, "hud main");
        assertLacks(out, "hud minecraft:crosshair");
        // Releasing the key restores the original yaw and pitch, and the hand, main HUD and
        // crosshair lines come back.
        out = run("key rear_view up", "world", "render");
        assertHas(out, "camera 0.00 1.62 0.00 yaw 90.0 pitch 30.0");
        assertHas(out, "hand minecraft:diamond_sword");
        assertHas(out, "hud main");
        assertHas(out, "hud minecraft:crosshair");
    }

    @Test
    void rearViewDoesNothingWhenTheFeatureIsOff() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The config is written before the first run boots the host, so the disabled flag is in
        // place when the mod reads it at start.
        Files.writeString(gameDir.resolve("config/zenamod.json"), "{\"rearViewEnabled\": false}");
        List<String> out = run("join localhost", "look 90 30", "key rear_view down", "world", "render");
        assertHas(out, "camera 0.00 1.62 0.00 yaw 90.0 pitch 30.0");
        // Nothing is equipped in this test, so the hand line reads "empty" instead of an item id.
        assertHas(out, "hand empty");
        assertHas(out, "hud main");
    }

    @Test
    void disguisedPlayerIsDrawnAsTheMobWithItsItemsUntilUndisguisedOrLeft() {
        List<String> out = withBobAndAlice("equip Bob mainhand iron_sword", "equip Bob head carved_pumpkin",
                disguise("disguise", BOB, "minecraft:skeleton"), "world");
        // Six lines starting at Bob are checked. Bob's line is the skeleton model, then the sword
        // offset to the side, then the pumpkin at head height (64.13). Alice is still the player
        // model, which shows the disguise reaches only the UUID that it names.
        assertEquals(List.of(
                "entity Bob",
                "submit model skeleton texture minecraft:textures/entity/skeleton/skeleton.png at 3.00 63.88 0.00 light 15728880",
                "submit item minecraft:iron_sword at 2.63 63.13 0.13 light 15728880",
                "submit item minecraft:carved_pumpkin at 3.00 64.13 0.00 light 15728880",
                "entity Alice",
                "submit model player texture minecraft:textures/entity/player/wide/steve.png at -3.00 63.88 0.00 light 15728880"),
                out.subList(out.indexOf("entity Bob"), out.indexOf("entity Bob") + 6));
        // An undisguise packet with an empty mob id turns Bob back into the player model.
        out = run(disguise("undisguise", BOB, ""), "world");
        assertHas(List.of(drawn(out, "Bob")), "submit model player ");
        // Alice is disguised, then the session is left and joined again. After that she is drawn
        // as a player, so disguises do not survive a leave.
        out = run(disguise("disguise", ALICE, "minecraft:piglin"), "leave", "join localhost",
                "player Alice " + ALICE + " -3 64 0", "world");
        assertHas(List.of(drawn(out, "Alice")), "submit model player ");
    }

    @Test
    void unknownMobIdIsDrawnAsAZombie() {
        // The creeper is not among the mobs this test drives, and an unknown id falls back to the
        // zombie model and texture.
        List<String> out = withBobAndAlice(disguise("disguise", BOB, "minecraft:creeper"), "world");
        assertHas(List.of(drawn(out, "Bob")), "submit model zombie texture minecraft:textures/entity/zombie/zombie.png");
    }

    @Test
    void badUuidUnknownActionAndShortPacketsChangeNothing() {
        // Only the first packet should take effect. "hide" is an unknown action, "bob" is not a
        // UUID, and "0000" holds two empty fields and no mob id. Bob stays a skeleton and Alice
        // stays a player.
        List<String> out = withBobAndAlice(disguise("disguise", BOB, "minecraft:skeleton"),
                disguise("hide", BOB, ""),
                disguise("disguise", "bob", "minecraft:piglin"), "recv zombiedis:disguise 0000", "world");
        assertHas(List.of(drawn(out, "Bob")), "submit model skeleton ");
        assertHas(List.of(drawn(out, "Alice")), "submit model player ");
    }
}
