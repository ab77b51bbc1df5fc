/*
 * Base class for the integration tests. Each test gets its own temporary game directory, and the
 * first run call boots a Launcher session on it. After that, every script line goes to that
 * session and its output lines come back as a list. A test that sets host to null gets a fresh
 * boot on the same directory, which is how restarts are done. payload builds hex bodies for recv
 * lines, and the has and assert helpers match substrings across all output lines.
 */
package com.evrenor.zenamod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Boots the mod in the stand-in host, as the launcher does, in a fresh game directory. */
public abstract class HostTest {
    /**
     * JUnit gives each test a fresh temporary directory and deletes it afterwards, which is why
     * stop waits for CEF first.
     */
    @TempDir protected Path gameDir;
    protected Launcher.Session host;

    protected Launcher.Session boot() {
        host = Launcher.boot(gameDir);
        return host;
    }

    protected List<String> run(String... lines) {
        // Boots lazily, so a test that set host to null gets a new session here on the same
        // gameDir.
        if (host == null) boot();
        return host.run(lines);
    }

    /** Lets a started CEF init end before the game dir is deleted: it writes there. */
    @AfterEach
    void stop() throws Exception {
        if (host == null) return;
        var state = host.loadClass("com.evrenor.zenamod.client.web.ZenaCef").getMethod("state");
        // Polls through the session's class loader every 50 ms while the state reads DOWNLOADING
        // or INITIALIZING, at most 200 times (about 10 s); then it closes either way.
        for (int i = 0; i < 200 && String.valueOf(state.invoke(null)).matches("DOWNLOADING|INITIALIZING"); i++) {
            Thread.sleep(50);
        }
        host.close();
    }

    /**
     * Hex of a payload: a type byte, then each field big-endian (Integer int, Long long, Float
     * float, Double double, Boolean boolean, Byte byte, Short short, String writeUTF).
     */
    protected static String payload(int type, Object... fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(type);
            for (Object f : fields) {
                // A plain int literal boxes to Integer and is written as 4 bytes, so a single byte
                // needs a (byte) cast and a short a (short) cast. Anything left over must be a
                // String, which writeUTF prefixes with a 2-byte length.
                if (f instanceof Integer i) out.writeInt(i);
                else if (f instanceof Long l) out.writeLong(l);
                else if (f instanceof Float x) out.writeFloat(x);
                else if (f instanceof Double d) out.writeDouble(d);
                else if (f instanceof Boolean b) out.writeBoolean(b);
                else if (f instanceof Byte b) out.writeByte(b);
                else if (f instanceof Short sh) out.writeShort(sh);
                else out.writeUTF((String) f);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Example: payload(5, 2.0f) is 05 followed by 40000000, the big-endian bits of 2.0f.
        return HexFormat.of().formatHex(bytes.toByteArray());
    }

    protected static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(l -> l.contains(part));
    }

    protected static void assertHas(List<String> out, String part) {
        assertTrue(has(out, part), () -> "expected a line with <" + part + "> in:\n" + String.join("\n", out));
    }

    protected static void assertLacks(List<String> out, String part) {
        assertTrue(!has(out, part), () -> "expected no line with <" + part + "> in:\n" + String.join("\n", out));
    }
}
