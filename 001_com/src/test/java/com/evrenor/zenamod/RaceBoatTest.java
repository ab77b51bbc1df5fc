/*
 * Covers the race HUD fed by zenamod:race packets, the boat camera, hiding the boat while sneaking
 * in a race, and the boat settings and context channels. race() builds a packet as one opcode byte
 * followed by a JSON body. obu() encodes boat protocol fields big-endian through ByteBuffer, and
 * settings, context and scale wrap them into recv lines. The last test joins another host and
 * checks that none of these features run there.
 */
package com.evrenor.zenamod;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Race HUD, boat cam, race sneak hide, boat settings protocol (openboatutils:*). */
class RaceBoatTest extends HostTest {

    /**
     * The output line produced by the boat model's submit; its absence means that submit was
     * cancelled.
     */
    private static final String BOAT = "submit model boat";
    /**
     * A three-lap track with three checkpoints, which gives the /3 totals in the HUD lines below.
     */
    private static final String TRACK = race(1, "{\"mode\":\"race\",\"name\":\"Lagune\",\"laps\":3,"
            + "\"cps\":[[0,64,0],[100,64,0],[100,64,50]],\"pads\":[[50,10]]}");

    /** A zenamod:race payload: opcode, then the JSON body. */
    private static String race(int op, String json) {
        // %02x turns the opcode into two hex digits, so race(4, "") is just 04.
        return String.format("recv zenamod:race %02x", op) + HexFormat.of().formatHex(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Boat protocol fields: Short short, Integer int, Float float, Double double, Boolean, Byte, String (VarInt length). */
    private static String obu(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object f : fields) {
            // ByteBuffer is big-endian by default; an unboxed int literal is an Integer and writes
            // 4 bytes, hence the (short) casts on packet ids.
            if (f instanceof Short s) out.writeBytes(ByteBuffer.allocate(2).putShort(s).array());
            else if (f instanceof Integer i) out.writeBytes(ByteBuffer.allocate(4).putInt(i).array());
            else if (f instanceof Float x) out.writeBytes(ByteBuffer.allocate(4).putFloat(x).array());
            else if (f instanceof Double d) out.writeBytes(ByteBuffer.allocate(8).putDouble(d).array());
            else if (f instanceof Boolean b) out.write(b ? 1 : 0);
            else if (f instanceof Byte b) out.write(b);
            else {
                byte[] s = ((String) f).getBytes(StandardCharsets.UTF_8);
                // A single length byte equals a VarInt for strings of 0 to 127 bytes, the only
                // sizes used here.
                out.write(s.length);
                out.writeBytes(s);
            }
        }
        return HexFormat.of().formatHex(out.toByteArray());
    }

    private static String settings(Object... fields) { return "recv openboatutils:settings " + obu(fields); }

    private static String context(Object... fields) { return "recv openboatutils:context " + obu(fields); }

    /**
     * Settings packet 36 carrying the scale as a float.
     */
    private static String scale(float s) { return settings((short) 36, s); }

    // ---- race ----

    @Test
    void raceHandshakeThenServerPacketsDriveTheJavaHud() {
        // The join sends the hello: handshake as UTF-8 hex.
        assertHas(run("join localhost"), "send zenamod:race " + HexFormat.of().formatHex("hello:".getBytes()));
        run(TRACK, race(4, ""), race(2, "{\"lap\":2,\"cp\":2,\"pos\":1,\"total\":4}"),
                race(3, "{\"t\":12000,\"d\":-1234}"), "boat", "tick");
        List<String> out = run("render");
        // 12000 ms shows as 0:12., and the -1234 ms gap as ▼ -1.23s.
        assertHas(out, "text \"0:12.");
        assertHas(out, "Tour 2/3  •  CP 2/3  •  P1/4");
        assertHas(out, "▼ -1.23s");
        assertHas(out, "km/h");
        // 65432 ms formats as 1:05.432.
        assertHas(run(race(5, "{\"t\":65432,\"best\":65432}"), "render"), "Tour : 1:05.432 ★");
        out = run(race(6, "{\"t\":200000,\"pos\":1}"), race(7, ""), "render");
        // After a finish, END leaves the frozen time shown for the grace period.
        assertHas(out, "text \"3:20.000\"");
        // 200000 ms is the 3:20.000 checked above, kept on screen after END.
        assertHas(out, "ARRIVÉE !  P1");
    }

    @Test
    void raceRulesMalformedPacketsEndWithoutFinishAndLeave() {
        run("join localhost");
        assertLacks(run("render"), "km/h");
        // {"lap": is cut off and opcode 0x09 is unknown; both are dropped, so lap 3 from the first
        // STATE stays.
        run(TRACK, race(2, "{\"lap\":3}"), race(2, "{\"lap\":"), race(0x09, "{}"));
        // A broken STATE and an unknown opcode keep the last state.
        assertHas(run("render"), "Tour 3/3");
        // END without FINISH hides the HUD at once.
        assertLacks(run(race(7, ""), "render"), "km/h");
        run(TRACK);
        // Leaving clears the track, so after rejoining no race HUD is drawn.
        assertLacks(run("leave", "join localhost", "render"), "km/h");
    }

    // ---- boat cam ----

    @Test
    void boatCamLocksTheThirdPersonCameraToTheBoatAndClipsTheZoom() {
        run("join localhost", "boat", "look 30 10");
        // Without the boat cam the camera stays at eye height 1.62 over the boat, with the
        // player's own yaw and pitch.
        assertHas(run("world"), "camera 0.00 1.62 0.00 yaw 30.0 pitch 10.0");
        List<String> out = run("press v", "tick", "world");
        assertHas(out, "Caméra bateau §aactivée");
        // Behind the boat (yaw 0, looking +z) at the full 4-block zoom, the player now in view.
        assertHas(out, "camera 0.00 2.31 -3.94 yaw 0.0 pitch 10.0");
        assertHas(out, "entity Player");
        // A block behind shortens the zoom to 0.3 before the hit.
        assertHas(run("block 0 1 -3 minecraft:stone", "world"), "camera 0.00 1.92 -1.72 yaw 0.0");
        // The boat_cam key turns it off again, back to the player's yaw of 30.
        assertHas(run("key boat_cam", "tick", "world"), "camera 0.00 1.62 0.00 yaw 30.0");
    }

    @Test
    void boatCamNeedsABoatAndIsOffAfterLeaving() {
        run("join localhost", "press v", "tick", "look 30");
        assertHas(run("world"), "camera 0.00 1.62 0.00 yaw 30.0");
        // The earlier V press with no boat left the camera alone; in the boat it now sits 4 blocks
        // straight behind at eye height, with the boat's yaw instead of the look.
        assertHas(run("look 0", "boat", "look 30", "world"), "camera 0.00 1.62 -4.00 yaw 0.0");
        // Disconnect turns the boat cam off.
        assertHas(run("leave", "join localhost", "boat", "look 30", "world"), "camera 0.00 1.62 0.00 yaw 30.0");
    }

    // ---- race sneak hide ----

    @Test
    void sneakingInARaceHidesTheBoatAndBlocksDismount() {
        run("join localhost", "boat", TRACK);
        List<String> out = run("key sneak down", "tick", "world");
        // Holding sneak in a race neither dismounts nor submits the boat model; releasing sneak
        // draws it again.
        assertLacks(out, "dismount");
        assertLacks(out, BOAT);
        assertHas(run("key sneak up", "world"), BOAT);
        // Out of a race the boat stays drawn and sneaking gets off.
        out = run(race(7, ""), "key sneak down", "world", "tick");
        assertHas(out, BOAT);
        assertHas(out, "dismount");
    }

    // ---- boat settings protocol ----

    @Test
    void handshakeAtConfigurationAndJoinThenSettingsAndContextsChangeTheBoat() {
        // The same handshake bytes go out on the configuration channel during configure and on the
        // settings channel at join.
        assertHas(run("configure localhost"), "send openboatutils:configuration 00000000001600");
        assertHas(run("join localhost"), "send openboatutils:settings 00000000001600");
        run("boat");
        assertLacks(run("world"), "scale");
        // Packet 36 gives scale 2.00, and packet 1 with 1.25 leaves the scale line at 2.00.
        assertHas(run(scale(2.0F), settings((short) 1, 1.25F), "world"), "scale 2.00");
        // Stored context: built from its body, then switched to; Reset goes back to vanilla.
        run(context((short) 3, "zena:big", 2, (short) 36, 3.0F, (short) 4, false));
        assertHas(run("world"), "scale 2.00");
        assertHas(run(context((short) 1, "zena:big"), "world"), "scale 3.00");
        assertLacks(run(context((short) 0), "world"), "scale");
        // Transaction: applied, then answered; packet 15 asks for the version again.
        List<String> out = run(settings((short) 32767, 42, (short) 36, 0.5F), settings((short) 15), "world");
        // The reply echoes 32767 as 7fff and transaction id 42 as 0000002a, after the scale inside
        // has been applied.
        assertHas(out, "send openboatutils:settings 7fff0000002a");
        assertHas(out, "send openboatutils:settings 00000000001600");
        assertHas(out, "scale 0.50");
        // Context transactions are answered the same way on the context channel, here with id 7.
        assertHas(run(context((short) 32767, 7, (short) 1, "openboatutils:default"), "world"),
                "send openboatutils:context 7fff00000007");
        // Disconnect resets everything.
        assertLacks(run("leave", "join localhost", "boat", "world"), "scale");
    }

    @Test
    void unknownTruncatedAndInvalidPacketsApplyNothing() {
        run("join localhost", "boat", scale(2.0F));
        // Every packet here is unknown, truncated, carries an unknown setting id, or names a
        // malformed or unknown context; none changes the scale or sends a transaction reply.
        run("recv openboatutils:settings 00243f80",
                settings((short) 99),
                settings((short) 33, 2, (short) 36, 4.0F, (short) 99),
                settings((short) 32767, 5, (short) 36),
                settings((short) 27, (short) 9),
                context((short) 9),
                context((short) 3, "openboatutils:x", 1, (short) 36, 5.0F),
                context((short) 1, "zena:missing"),
                context((short) 1, "Bad Id"));
        List<String> out = run("world");
        assertHas(out, "scale 2.00");
        assertLacks(out, "send openboatutils:settings 7fff");
        // Dropping the active stored context and Reset in the default context turn the module off.
        run(context((short) 3, "zena:a", 1, (short) 36, 3.0F), context((short) 1, "zena:a"), context((short) 2, "zena:a"));
        assertLacks(run("world"), "scale");
        assertLacks(run(scale(2.0F), settings((short) 0), "world"), "scale");
    }

    @Test
    void gateStaysClosedOnAnotherHost() {
        List<String> out = run("configure play.example.net", "join play.example.net");
        assertLacks(out, "openboatutils");
        assertLacks(out, "send zenamod:race");
        out = run("boat", scale(2.0F), TRACK, "press v", "tick", "key sneak down", "world", "render", "tick");
        assertLacks(out, "scale");
        assertLacks(out, "km/h");
        // On another host the camera stays at the player's eyes and sneaking dismounts, as in
        // vanilla.
        assertHas(out, "camera 0.00 1.62 0.00");
        assertHas(out, "dismount");
    }
}
