package com.evrenor.zenamod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * ZenaWeb: server opcodes, CEF conflict and fallback, JS bridge and allowlist, dev commands.
 * CEF never starts here (no natives on the test class path): it ends FAILED.
 */
class ZenaWebTest extends HostTest {
    /**
     * Prefix for loading the web classes by name through the host's loader.
     */
    private static final String WEB = "com.evrenor.zenamod.client.web.";

    @Test
    void serverOpcodesReachTheirTargetsAndHelloIsSentOnJoin() throws Exception {
        // The join itself sends "hello:" on the web channel.
        assertHas(run("join localhost"), "send zenaweb:main " + hex("hello:"));
        // Opcode 0x02 with an HTML payload opens the web screen.
        assertHas(run(recv(0x02, "<p>x</p>"), "tick"), "screen WebScreen");
        // Without natives CEF ends FAILED, and the web screen says so.
        waitCef("FAILED");
        assertHas(run("render"), "Échec du navigateur intégré");
        // HUD layers: "<layer>\n<content>", layer "main" without a newline; closed one by one or all.
        run(recv(0x04, "1+1"), recv(0x0B, "https://p.example"), recv(0x0C, "<i>p</i>"),
            recv(0x07, "https://h.example/hud"), recv(0x08, "side\n<b>x</b>"), recv(0x0A, "side\nf()"), "tick");
        // pending maps a layer name to the URL that layer will load. A plain URL is kept as it is,
        // while HTML content is wrapped as a base64 data URL.
        Map<?, ?> pending = (Map<?, ?>) staticField("ZenaHud", "pending");
        assertEquals("https://h.example/hud", pending.get("main"));
        assertTrue(((String) pending.get("side")).startsWith("data:text/html;charset=utf-8;base64,"));
        // Opcode 0x09 with a layer name removes only that layer. With an empty payload it removes
        // them all.
        run(recv(0x09, "main"), "tick");
        assertEquals(List.of("side"), List.copyOf(pending.keySet()));
        run(recv(0x09, ""), "tick");
        assertTrue(pending.isEmpty());
        // CLOSE drops the web screen; the dev commands exist only in development.
        assertHas(run(recv(0x03, ""), "tick", "screen"), "screen none");
        // Without the development property, zweb is not a local command, so it goes to the server
        // as typed.
        assertHas(run("cmd zweb example.com"), "command-sent zweb example.com");
    }

    @Test
    void underACefConflictEveryOpcodeGoesToTheFallback() throws Exception {
        // A conflict file naming the mod's own id turns every opcode into the fallback.
        write("config/zenamod/cef-conflicts.txt", "zenamod\n");
        List<String> out = run("join localhost", recv(0x02, "<p>x</p>"), recv(0x04, "f()"), recv(0x07, "x"),
            recv(0x03, ""), recv(0x09, ""), recv(0x0B, "u"), recv(0x0C, "h"), "tick");
        // Under the fallback no hello is sent and no screen opens.
        assertLacks(out, "send zenaweb:main");
        assertLacks(out, "screen");
        // One notice in total, whatever the number of opcodes received.
        assertEquals(1, out.stream().filter(l -> l.startsWith("chat-shown Interface web indisponible")
            && l.contains("(mod 'zenamod')")).count(), String.join("\n", out));
        // An http(s) URL asks first, then opens in the system browser.
        out = run(recv(0x01, "  https://evrenor.example/x "), "tick", "press enter", "tick");
        assertHas(out, "screen ConfirmLinkScreen");
        assertHas(out, "open-url https://evrenor.example/x");
        assertHas(out, "chat-shown Page ouverte dans ton navigateur : evrenor.example");
        // 3 s cooldown, other schemes fall back to the (already shown) notice.
        assertLacks(run(recv(0x05, "https://evrenor.example/y"), recv(0x01, "ftp://x"), "tick"), "screen");
        // At most 5 prompts a session (declined ones count), until the session ends.
        for (int i = 2; i <= 6; i++) {
            // Resetting the cooldown lets each round reach the prompt limit. The count starts at 2
            // because one prompt was already used above.
            setStaticField("ZenaWebFallback", "lastOpenMs", 0L);
            out = run(recv(0x01, "https://evrenor.example/" + i), "tick", "press escape");
            // Prompts 2 to 5 are shown even though each is declined with escape. The 6th is
            // refused.
            if (i <= 5) assertHas(out, "screen ConfirmLinkScreen");
            else assertLacks(out, "screen");
        }
        // A new session resets both the prompt count and the one-notice rule.
        out = run("leave", "join localhost", recv(0x01, "https://evrenor.example/z"), recv(0x02, "h"), "tick");
        assertLacks(out, "send zenaweb:main");
        assertHas(out, "screen ConfirmLinkScreen");
        assertHas(out, "chat-shown Interface web indisponible");
    }

    @Test
    void conflictMarkersComeFromTheConfigFileAndTheDefaults() throws Exception {
        boot();
        // Booting writes a default conflict file that already holds default markers.
        assertTrue(Files.readString(gameDir.resolve("config/zenamod/cef-conflicts.txt")).contains("agent:dawn"));
        // The markers in the default file match nothing in this test setup.
        assertNull(lateCheck());
        // Marker prefixes and mod ids match without regard to case, and a trailing "#" comment is
        // dropped. The result names the mod in lower case.
        assertEquals("mod 'zenamod'", lateCheck("MOD:ZenaMod  # notre propre id"));
        assertEquals("classe '" + WEB + "ZenaCef' présente", lateCheck("class:" + WEB + "ZenaCef"));
        // Empty class: and agent: values, a comment line, an unknown prefix, and a class name in
        // the wrong case all match nothing.
        assertNull(lateCheck("class:\nagent:\n# zenamod\nfoo:bar\nclass:" + WEB.toUpperCase() + "ZenaCef"));
        // System properties are JVM-wide, so both are cleared in the finally block. With both set,
        // the launcher result is the one returned.
        System.setProperty("zena.test.cef", "1");
        System.setProperty("dawn.ipc.enabled", "1");
        try {
            assertEquals("launcher Dawn détecté", lateCheck());
            System.clearProperty("dawn.ipc.enabled");
            // Once the launcher property is gone, the prop: marker matches the property that is
            // still set.
            assertEquals("propriété 'zena.test.cef'", lateCheck("prop:zena.test.cef"));
        } finally {
            System.clearProperty("zena.test.cef");
            System.clearProperty("dawn.ipc.enabled");
        }
    }

    @Test
    void bridgeServesTrustedPagesByTheAllowlistAndRefusesOthers() throws Exception {
        // The allowlist ignores comment lines and matches hosts without regard to case.
        write("config/zenamod/web-allowlist.txt", "# domaines\nMods.Example\n");
        run("join localhost");
        // A query with no frame, or from a page off the list, cannot send commands. "close" is
        // still allowed from any page.
        assertEquals("fail 403", query(null, "cmd:/spawn"));
        assertEquals("fail 403", query("https://evil.example/", "cmd:/spawn"));
        assertEquals("ok ok", query("https://evil.example/", "close"));
        // A name that merely ends in the listed text, or contains it before another domain, is not
        // a subdomain, so both are refused.
        assertEquals("fail 403", query("https://badmods.example/", "get:player"));
        assertEquals("fail 403", query("http://mods.example.evil.com/", "get:player"));
        // A subdomain in mixed case with a port is allowed. "server:" forwards its text on
        // zenaweb:main.
        assertEquals("ok ok", query("https://a.MODS.example:8443/p", "server:ping"));
        assertHas(host.take(), "send zenaweb:main " + hex("ping"));
        assertEquals("ok ok", query("data:text/html,x", "cmd:/spawn"));
        assertEquals("ok ok", query("zenaweb://assets/zenamod/x.html", "sound:minecraft:ui.button.click:0.5:2"));
        // The command and the sound only happen on the next tick. The sound request gives id,
        // volume and pitch separated by colons.
        List<String> out = run("tick");
        assertHas(out, "command-sent spawn");
        assertHas(out, "sound minecraft:ui.button.click volume=0.5 pitch=2.0");
        List<String> calls = new ArrayList<>();
        // open: and reload act on the browser itself, which the proxy records in calls.
        assertEquals("ok ok", query("file:///p.html", "open:https://x.example", calls));
        assertEquals("ok ok", query("file:///p.html", "reload", calls));
        assertEquals(List.of("loadURL https://x.example", "reload"), calls);
        // An unknown request gets 404 and an empty one gets 400.
        assertEquals("fail 404", query("data:,", "nope"));
        assertEquals("fail 400", query("data:,", ""));
        // get: answers on the game thread.
        assertEquals("", query("data:,", "get:player"));
        assertEquals("", query("data:,", "get:game"));
        assertEquals("", query("data:,", "get:what"));
        run("tick");
        assertTrue(replies.get(0).contains("\"name\":\"Player\""), replies.get(0));
        assertTrue(replies.get(1).contains("\"phase\":"), replies.get(1));
        assertEquals("ok {\"error\":\"topic inconnu: what\"}", replies.get(2));
    }

    @Test
    void schemeServesTheModsAssetsAndAnswers404Or500Otherwise() throws Exception {
        boot();
        // The mod's own resource is read directly, so the scheme's body can be compared byte for
        // byte.
        byte[] lang = getClass().getResourceAsStream("/assets/zenamod/lang/en_us.json").readAllBytes();
        assertEquals("200 application/json " + new String(lang, StandardCharsets.UTF_8),
            fetch("zenaweb://assets/zenamod/lang/en_us.json"));
        // A missing file, a directory path and another host each get 404. A space in the path gets
        // 500.
        assertEquals("404 application/octet-stream ", fetch("zenaweb://assets/zenamod/nope.png"));
        assertEquals("404 application/octet-stream ", fetch("zenaweb://assets/zenamod"));
        assertEquals("404 application/octet-stream ", fetch("zenaweb://other/zenamod/lang/en_us.json"));
        assertEquals("500 application/octet-stream ", fetch("zenaweb://assets/zenamod/a b"));
    }

    @Test
    void devCommandsOpenWebScreensAndHudsFromTheDemoPages() throws Exception {
        // Read at start (demo pages) and when the commands register, on join.
        System.setProperty("fabric.development", "true");
        try {
            devCommands();
        } finally {
            System.clearProperty("fabric.development");
        }
    }

    private void devCommands() throws Exception {
        boot();
        // Booting in development writes the demo pages under config.
        assertTrue(Files.readString(gameDir.resolve("config/zenamod/ui/hud.html")).contains("zena.get('player')"));
        run("join localhost");
        assertHas(run("cmd zweb example.com", "tick"), "screen WebScreen");
        assertEquals("https://example.com", field(screen(), "url"));
        run("cmd zui demo", "tick");
        // zui opens the named demo page by its file URI, with a transparent background.
        assertEquals(gameDir.resolve("config/zenamod/ui/demo.html").toUri().toString(), field(screen(), "url"));
        assertEquals(true, field(screen(), "transparent"));
        // Escape closes the screen without an error line.
        assertLacks(run("press escape"), "error");
        assertNull(screen());
        assertHas(run("cmd zhud nope"), "error HUD introuvable : ");
        run("cmd zhud hud", "tick");
        Map<?, ?> pending = (Map<?, ?>) staticField("ZenaHud", "pending");
        // zhud queues the named page's file URL as a layer keyed by the page name.
        assertTrue(((String) pending.get("hud")).endsWith("/config/zenamod/ui/hud.html"));
        // B opens the HUD interaction screen only over an open layer (a queued one is not).
        assertLacks(run("key hud_interact", "tick"), "HudInteractScreen");
        // "off" empties the queue.
        run("cmd zhud off", "tick");
        assertTrue(pending.isEmpty());
    }

    // ---- helpers ----

    private final List<String> replies = new ArrayList<>();

    private static String hex(String s) {
        return HexFormat.of().formatHex(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String recv(int op, String payload) {
        // The opcode becomes two hex digits and is followed by the payload's UTF-8 bytes in hex.
        // recv(0x09, "main") starts with "09".
        return "recv zenaweb:main " + String.format("%02x", op) + hex(payload);
    }

    private void write(String path, String text) throws Exception {
        Path p = gameDir.resolve(path);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    private void waitCef(String state) throws Exception {
        // state() is static. Up to 200 polls 100 ms apart wait for the state reached on the CEF
        // start thread, and String.valueOf compares it whatever its type.
        Method m = host.loadClass(WEB + "ZenaCef").getMethod("state");
        for (int i = 0; i < 200 && !String.valueOf(m.invoke(null)).equals(state); i++) Thread.sleep(100);
        assertEquals(state, String.valueOf(m.invoke(null)));
    }

    private Field declared(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible is needed because these fields are private.
        f.setAccessible(true);
        return f;
    }

    private Object staticField(String cls, String name) throws Exception {
        // Loading through the host's loader reaches the same class, and so the same static state,
        // that the running mod uses.
        return declared(host.loadClass(WEB + cls), name).get(null);
    }

    private void setStaticField(String cls, String name, Object value) throws Exception {
        declared(host.loadClass(WEB + cls), name).set(null, value);
    }

    private Object field(Object o, String name) throws Exception {
        return declared(o.getClass(), name).get(o);
    }

    private Object screen() throws Exception {
        Class<?> mc = host.loadClass("net.minecraft.client.Minecraft");
        // Reads Minecraft.getInstance().screen by reflection. It is null when no screen is open.
        return mc.getField("screen").get(mc.getMethod("getInstance").invoke(null));
    }

    /** Asks the scheme handler for a URL as CEF does, reading 64 bytes at a time: "status mime body". */
    private String fetch(String url) throws Exception {
        // These test classes extend the CEF request and response types. That is why the handler
        // methods are looked up with their superclasses.
        Object request = host.loadClass("org.cef.network.TestMessages$Request").getConstructor(String.class).newInstance(url);
        Object response = host.loadClass("org.cef.network.TestMessages$Response").getConstructor().newInstance();
        Class<?> callback = host.loadClass("org.cef.callback.CefCallback");
        List<String> calls = new ArrayList<>();
        // The callback proxy only records method names. processRequest must accept the request and
        // call Continue exactly once.
        Object cb = Proxy.newProxyInstance(host.classLoader(), new Class<?>[] {callback}, (p, m, a) -> calls.add(m.getName()));
        Object factory = host.loadClass(WEB + "ZenaSchemeHandler").getMethod("factory").invoke(null);
        Object handler = host.loadClass("org.cef.callback.CefSchemeHandlerFactory").getMethod("create",
                host.loadClass("org.cef.browser.CefBrowser"), host.loadClass("org.cef.browser.CefFrame"), String.class,
                request.getClass().getSuperclass())
            .invoke(factory, null, null, "zenaweb", request);
        Class<?> h = handler.getClass();
        assertEquals(true, h.getMethod("processRequest", request.getClass().getSuperclass(), callback).invoke(handler, request, cb));
        assertEquals(List.of("Continue"), calls);
        Class<?> intRef = host.loadClass("org.cef.misc.IntRef");
        Object length = intRef.getConstructor().newInstance();
        // getResponseHeaders fills in the status, the MIME type and the body length. The redirect
        // argument is passed as null.
        h.getMethod("getResponseHeaders", response.getClass().getSuperclass(), intRef, host.loadClass("org.cef.misc.StringRef"))
            .invoke(handler, response, length, null);
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[64];
        Object read = intRef.getConstructor().newInstance();
        Method readResponse = h.getMethod("readResponse", byte[].class, int.class, intRef, callback);
        // readResponse copies at most 64 bytes per call and returns false when done. The total
        // read must equal the length given in the headers.
        while ((Boolean) readResponse.invoke(handler, chunk, chunk.length, read, cb)) {
            body.write(chunk, 0, (Integer) intRef.getMethod("get").invoke(read));
        }
        assertEquals(body.size(), intRef.getMethod("get").invoke(length));
        Class<?> r = response.getClass();
        return r.getMethod("getStatus").invoke(response) + " " + r.getMethod("getMimeType").invoke(response) + " "
            + body.toString(StandardCharsets.UTF_8);
    }

    /** Writes cef-conflicts.txt (when given), forgets the markers read, then checks again. */
    private String lateCheck(String... file) throws Exception {
        if (file.length > 0) write("config/zenamod/cef-conflicts.txt", file[0]);
        // Clearing the cached markers makes lateCheck read the file again.
        setStaticField("ZenaCefConflict", "markers", null);
        Method m = host.loadClass(WEB + "ZenaCefConflict").getDeclaredMethod("lateCheck");
        m.setAccessible(true);
        return (String) m.invoke(null);
    }

    private String query(String url, String request) throws Exception {
        return query(url, request, new ArrayList<>());
    }

    /** Calls the bridge as CEF does; "ok <reply>", "fail <code>", or "" when the reply comes later. */
    private String query(String url, String request, List<String> browserCalls) throws Exception {
        ClassLoader cl = host.classLoader();
        Class<?> browser = host.loadClass("org.cef.browser.CefBrowser");
        Class<?> frame = host.loadClass("org.cef.browser.CefFrame");
        Class<?> callback = host.loadClass("org.cef.callback.CefQueryCallback");
        // The browser proxy records loadURL and reload. It answers false for boolean methods and
        // null for everything else.
        Object b = Proxy.newProxyInstance(cl, new Class<?>[] {browser}, (p, m, a) -> {
            if (m.getName().equals("loadURL")) browserCalls.add("loadURL " + a[0]);
            if (m.getName().equals("reload")) browserCalls.add("reload");
            return m.getReturnType() == boolean.class ? false : null;
        });
        // A null URL stands for a query that came with no frame at all.
        Object f = url == null ? null : Proxy.newProxyInstance(cl, new Class<?>[] {frame},
            (p, m, a) -> m.getName().equals("getURL") ? url : m.getReturnType() == boolean.class ? false : null);
        // "" means no answer yet. A callback made during onQuery replaces it, and once the call
        // returns it is set to null so later callbacks go to replies.
        String[] answer = {""};
        Object cb = Proxy.newProxyInstance(cl, new Class<?>[] {callback}, (p, m, a) -> {
            String s = m.getName().equals("success") ? "ok " + a[0] : "fail " + a[0];
            if (answer[0] == null) replies.add(s);
            else answer[0] = s;
            return null;
        });
        Class<?> bridge = host.loadClass(WEB + "ZenaWebBridge");
        // The query id is 1 and the query is not persistent. A new bridge is made for each call.
        bridge.getMethod("onQuery", browser, frame, long.class, String.class, boolean.class, callback)
            .invoke(bridge.getConstructor().newInstance(), b, f, 1L, request, false, cb);
        String now = answer[0];
        answer[0] = null; // a later reply goes to replies
        return now;
    }
}
