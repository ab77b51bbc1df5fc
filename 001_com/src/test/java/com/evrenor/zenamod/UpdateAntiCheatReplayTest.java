/*
 * Holds three groups of tests. The update-notice tests serve a manifest from a local HTTPS server
 * reached through a local CONNECT proxy, and count how often it is fetched. The anti-cheat tests
 * script mouse clicks and decode the reports that are sent on evrenor:modqol. The replay-guard
 * tests start sessions that count as a replay or not, then compare ticks, the HUD and the
 * crosshair. The TLS context is built once per class. The server and proxy start lazily on the
 * first bootWithManifest of a test, and stopServer tears them down and restores the JVM-wide proxy
 * properties and default SSL context.
 */
package com.evrenor.zenamod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Update notice, anti-cheat reports, replay guard.
 *
 * <p>The manifest URL (https://mods.example/..., port 443) is served from this machine without
 * touching the URL: the JVM's default proxy selector sends it through a local CONNECT proxy
 * (https.proxyHost/https.proxyPort) to a local HttpsServer whose certificate for mods.example
 * (made by keytool) the default SSL context trusts.
 */
class UpdateAntiCheatReplayTest extends HostTest {
    /**
     * A static temp directory, shared by the whole class, that holds the generated keystore.
     */
    @TempDir static Path tls;
    /**
     * Built once in certificate(). It serves as the server's key material and, once installed as
     * the default, as the client's trust.
     */
    private static SSLContext context;

    /**
     * Captured when each test instance is built, before any test replaces the default, so that
     * stopServer can put it back.
     */
    private final SSLContext savedContext = defaultContext();
    /**
     * Incremented on the server's handler thread and read by the test thread, hence the atomic
     * counter.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    private HttpsServer https;
    /**
     * Volatile because the handler thread reads these two fields. Changing them between boots
     * makes the same server give a new answer.
     */
    private volatile int status;
    private volatile String manifest;
    private ServerSocket proxy;

    @BeforeAll
    static void certificate() throws Exception {
        Path ks = tls.resolve("mods.p12");
        // Runs keytool from the running JDK to make a self-signed EC key. CN and SAN both name
        // mods.example, so the client's hostname check passes. The store password is reused below
        // to load the store.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", "changeit",
                "-alias", "mods", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                "-dname", "CN=mods.example", "-ext", "SAN=dns:mods.example").inheritIO().start();
        // A non-zero exit from keytool fails the class before any test runs.
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = java.nio.file.Files.newInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust material, so the self-signed certificate is trusted by
        // the context that also presents it.
        tmf.init(store);
        context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    }

    private static SSLContext defaultContext() {
        // Turns the checked exception from SSLContext.getDefault into an unchecked one, so it can
        // run in a field initializer.
        try { return SSLContext.getDefault(); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    @AfterEach
    void stopServer() throws IOException {
        // These properties and the default context are JVM-wide. Resetting them keeps the proxy
        // and test certificate out of later tests.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        SSLContext.setDefault(savedContext);
        if (https != null) https.stop(0);
        if (proxy != null) proxy.close();
    }

    /** Serves the manifest (status, body) as https://mods.example/files/spigotupdate.json, then boots. */
    private void bootWithManifest(int status, String body) throws Exception {
        // The server, proxy and JVM settings are set up only on the first call within a test.
        // Later calls only change the status and body, then boot again.
        if (https == null) {
            // Port 0 lets the system pick a free port. The proxy reads it back later through
            // getAddress().
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            https.createContext("/files/spigotupdate.json", ex -> {
                fetches.incrementAndGet();
                byte[] b = manifest.getBytes(StandardCharsets.UTF_8);
                // The body is always sent, even with a 404 status, so a failed-status test still
                // has a readable version in it.
                ex.sendResponseHeaders(status, b.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(b); }
            });
            https.start();
            proxy = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::proxyLoop, "test-proxy");
            t.setDaemon(true);
            t.start();
            // Set before boot, so the mod's fetch at start goes through the proxy and trusts the
            // test certificate.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            SSLContext.setDefault(context);
        }
        this.status = status;
        this.manifest = body;
        // Dropping the old host makes boot() start a new one, which fetches the manifest again at
        // start.
        if (host != null) host.close();
        host = null;
        int before = fetches.get();
        boot();
        // Polls for up to 200 × 50 ms = 10 s until the counter moves past its value before boot.
        // Exactly one new fetch is then required.
        for (int i = 0; i < 200 && fetches.get() == before; i++) Thread.sleep(50);
        assertEquals(before + 1, fetches.get(), "manifest fetched at start");
        // The counter moves when the request arrives, so this extra wait gives the response time
        // to reach the mod before the test joins.
        Thread.sleep(300);
    }

    /** CONNECT mods.example:443 → a tunnel to the local HTTPS server; any other host is refused. */
    private void proxyLoop() {
        // The loop ends when stopServer closes the listening socket: accept throws, and the catch
        // returns.
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                StringBuilder head = new StringBuilder();
                // Reads the request head one byte at a time until the blank line that ends it, or
                // until end of stream.
                for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head.append((char) c);
                // Only this exact CONNECT target gets a tunnel. The trailing space keeps a longer
                // host name from matching.
                if (!head.toString().startsWith("CONNECT mods.example:443 ")) {
                    client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    client.close();
                    continue;
                }
                // A plain TCP connection. TLS runs end to end between the mod's client and the
                // HttpsServer, and the proxy only copies bytes.
                Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // One daemon thread copies each direction, so the accept loop can go back to
                // waiting right away.
                pipe(in, server.getOutputStream());
                pipe(server.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        // Try-with-resources closes both streams when the copy ends, which closes that side of the
        // tunnel.
        Thread t = new Thread(() -> { try (in; out) { in.transferTo(out); } catch (IOException ignored) { } });
        t.setDaemon(true);
        t.start();
    }

    /** Joins and ticks until the check has been handled (a notice, or nothing after a while). */
    private List<String> joinAndTick() throws InterruptedException {
        List<String> out = new ArrayList<>(run("join localhost"));
        // Stops at the first notice, or after 20 ticks about 50 ms apart when no notice comes.
        for (int i = 0; i < 20 && !has(out, "Mise à jour disponible"); i++) {
            out.addAll(run("tick"));
            Thread.sleep(50);
        }
        return out;
    }

    // ---- update notice ----

    @Test
    void newerManifestShowsTheNoticeAfterEachJoinButIsFetchedOnce() throws Exception {
        // 1.2.0 is newer than the running 1.0.0. The forced flag and the two changelog entries
        // each add their own chat lines.
        bootWithManifest(200, "{\"ZenaModVersion\":\"1.2.0\",\"ZenaModforcedupdate\":true,"
                + "\"ZenaModchangelog\":[\"Nouvelle boussole\",\"Correctifs\"]}");
        List<String> out = joinAndTick();
        assertHas(out, "chat-shown   ZenaMod — Mise à jour disponible !");
        assertHas(out, "chat-shown   1.0.0 → 1.2.0");
        assertHas(out, "chat-shown   • Nouvelle boussole");
        assertHas(out, "chat-shown   • Correctifs");
        assertHas(out, "chat-shown   ⚠ Mise à jour obligatoire");
        assertHas(out, "chat-link https://modrinth.com/mod/example-qol#download");
        // The notice is shown once per join, not on every tick.
        assertLacks(run("tick 5"), "Mise à jour disponible");
        run("leave", "tick");
        // After leaving and joining again the notice is shown again. The count stays at 1, so the
        // result from the fetch at start is reused.
        assertHas(joinAndTick(), "1.0.0 → 1.2.0");
        assertEquals(1, fetches.get());
    }

    @Test
    void versionsAreComparedByNumberWithMissingPartsAsZero() throws Exception {
        // "1.0" equals 1.0.0 once its missing part counts as zero. "0.9.12" is older because its
        // first part, 0, is below 1. Neither shows a notice.
        for (String older : new String[] {"1.0", "0.9.12"}) {
            bootWithManifest(200, "{\"ZenaModVersion\":\"" + older + "\",\"ZenaModchangelog\":[\"x\"]}");
            assertLacks(joinAndTick(), "Mise à jour");
        }
        // A part that is not a number: any other version counts as newer.
        bootWithManifest(200, "{\"ZenaModVersion\":\"1.0.0-rc1\"}");
        List<String> out = joinAndTick();
        assertHas(out, "1.0.0 → 1.0.0-rc1");
        // With no changelog array the changelog header is missing, and with no forced flag the
        // mandatory warning is missing.
        assertLacks(out, "Changelog");
        assertLacks(out, "obligatoire");
    }

    @Test
    void failedFetchOrManifestWithoutVersionShowsNothing() throws Exception {
        // A 404 is ignored even though its body names a much newer version.
        bootWithManifest(404, "{\"ZenaModVersion\":\"9.0.0\"}");
        assertLacks(joinAndTick(), "Mise à jour");
        bootWithManifest(200, "{\"ZenaModforcedupdate\":true,\"ZenaModchangelog\":[\"x\"]}");
        assertLacks(joinAndTick(), "Mise à jour");
        bootWithManifest(200, "{ pas du json");
        assertLacks(joinAndTick(), "Mise à jour");
    }

    // ---- anti-cheat reports ----

    private static List<String> clicks(int n, int gapMs) {
        // Each click is a button-0 press at (5,5) followed by a wait, so n clicks give n-1 gaps
        // (40 clicks give 39).
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) { lines.add("mouse 5 5 0"); lines.add("wait " + gapMs); }
        return lines;
    }

    private static List<String> sent(List<String> out, String type) {
        // Keeps only the packets whose first byte is the given type. The hex returned still starts
        // with that type byte.
        return out.stream().filter(l -> l.startsWith("send evrenor:modqol " + type))
                .map(l -> l.substring("send evrenor:modqol ".length())).toList();
    }

    @Test
    void steadyClicksSendTheClickReportAndTheUnsupportedInputReport() throws Exception {
        run("join localhost");
        // 40 clicks about 20 ms apart, enough to fill the click window once.
        List<String> out = run(clicks(40, 20).toArray(String[]::new));
        // Input report: version 1, state 0 (unsupported off Windows), 1 press, no device list ("?").
        assertEquals(List.of("080100" + "00000001" + "00000000".repeat(4) + "00013f"), sent(out, "08"));
        List<String> reports = sent(out, "07");
        assertEquals(1, reports.size(), String.join("\n", out));
        // The report layout: a type byte, then cps and the standard deviation as floats, then
        // flags and the gap count as ints, then each gap as a float.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(HexFormat.of().parseHex(reports.get(0))));
        assertEquals(7, in.readByte());
        float cps = in.readFloat(), stddev = in.readFloat();
        int flags = in.readInt();
        assertEquals(39, in.readInt());
        double[] d = new double[39];
        double sum = 0;
        for (int i = 0; i < 39; i++) { d[i] = in.readFloat(); sum += d[i]; }
        double mean = sum / 39, var = 0;
        for (double v : d) var += (v - mean) * (v - mean);
        // Clicks per second is the number of gaps over their total in seconds. With exact 20 ms
        // gaps that is 39 × 1000 / 780 = 50. Real waits run longer, so only a range is checked
        // below.
        assertEquals(39 * 1000.0 / sum, cps, 0.01);
        // The population standard deviation of the gaps (divided by n, not n-1).
        assertEquals(Math.sqrt(var / 39), stddev, 0.01);
        // The flag is 1 exactly when the gaps are steadier than 6 ms and the rate is at least 7
        // per second.
        assertEquals(stddev < 6 && cps >= 7 ? 1 : 0, flags);
        assertTrue(cps > 7 && cps <= 51, "cps " + cps);
    }

    @Test
    void aPauseEmptiesTheClickWindowAndReportsAreRateLimited() throws Exception {
        run("join localhost");
        // 39 clicks, a 700 ms pause, then one more click. The pause empties the window, so no
        // report is sent.
        List<String> script = clicks(39, 20);
        script.add("wait 700");
        script.addAll(clicks(1, 20));
        List<String> out = run(script.toArray(String[]::new));
        assertEquals(List.of(), sent(out, "07"));
        out = new ArrayList<>(out);
        // 39 more clicks fill the window again, and exactly one report is sent.
        out.addAll(run(clicks(39, 20).toArray(String[]::new)));
        assertEquals(1, sent(out, "07").size());
        // The window stays full, but within the 5 s cooldown no other report is sent.
        out.addAll(run(clicks(5, 20).toArray(String[]::new)));
        assertEquals(1, sent(out, "07").size());
    }

    // ---- replay guard ----

    /** A game starts and the player kills: the kill sound is played by a tick, the panel by the HUD. */
    private static final String[] GAME_AND_KILL = {
        "title §6Le but de la partie", "tick", "chat « Zed a été tué par Player [Épée]", "tick", "render"};
    /**
     * The line a kill's sound produces. Its presence shows that ticks ran.
     */
    private static final String KILL_SOUND = "sound minecraft:entity.experience_orb.pickup";

    @Test
    void inAFlashbackReplayTicksAndHudStopAndTheVanillaCrosshairStaysEvenInRearView() {
        // The mod list and world name in this script make the session count as a replay.
        run("mod flashback", "single flashback_replay");
        List<String> out = run(GAME_AND_KILL);
        assertHas(out, "hud minecraft:crosshair");
        assertLacks(out, "Humains :");
        assertLacks(out, KILL_SOUND);
        // Even with the rear-view key held, which hides the crosshair in a normal game, the
        // crosshair is still drawn in a replay.
        assertHas(run("key rear_view down", "render"), "hud minecraft:crosshair");
        // A server session after the replay is a normal game: the crosshair line is missing, and
        // the panel and kill sound come back.
        run("key rear_view up", "leave", "tick", "join localhost");
        out = run(GAME_AND_KILL);
        assertLacks(out, "hud minecraft:crosshair");
        assertHas(out, "Humains :");
        assertHas(out, KILL_SOUND);
    }

    @Test
    void anOrdinarySingleplayerWorldIsNoReplayWithOrWithoutReplayMod() {
        // A world whose name only contains "replay", with no replay mod loaded, is still a normal
        // game.
        run("single replay_world");
        assertHas(run(GAME_AND_KILL), KILL_SOUND);
        // A new host is needed so that the next session can start with a different mod list.
        host.close();
        host = null;
        // With the other replay mod present, an ordinary world name still counts as a normal game.
        run("mod replaymod", "single New World");
        List<String> out = run(GAME_AND_KILL);
        assertLacks(out, "hud minecraft:crosshair");
        assertHas(out, KILL_SOUND);
    }
}
