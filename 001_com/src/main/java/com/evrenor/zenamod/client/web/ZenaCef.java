/*
 * Holds process-wide CEF state in static fields and starts Chromium once, lazily. ensureInit,
 * under the class lock, moves the state from OFF or FAILED to DOWNLOADING and runs doInit on a
 * daemon thread. doInit installs and builds the CefApp through jcef-maven, publishing progress
 * text and a percentage for callers to poll. It then creates the shared client with the zenaQuery
 * message router and a load handler that injects the window.zena helpers. Init ends in READY with
 * client set, in FAILED with the error text, or in CONFLICT when the CEF natives were already
 * loaded elsewhere.
 */
package com.evrenor.zenamod.client.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Locale;

import me.friwi.jcefmaven.CefAppBuilder;
import me.friwi.jcefmaven.EnumProgress;
import me.friwi.jcefmaven.MavenCefAppHandlerAdapter;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefSchemeRegistrar;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.network.CefRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestre le navigateur embarqué (jcef-maven) de façon LAZY :
 * rien n'est téléchargé ni initialisé avant le premier appel à {@link #ensureInit()}.
 *
 * <p>Chromium s'installe dans {@code <gameDir>/zenamod/jcef}.
 */
public final class ZenaCef {
    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Web");

    /**
     * Only OFF and FAILED let ensureInit start work; READY and CONFLICT stop any further init
     * attempt.
     */
    public enum State { OFF, DOWNLOADING, INITIALIZING, READY, FAILED, CONFLICT }

    /**
     * These fields are volatile because the init thread and the progress handler write them while
     * other threads read them without the lock.
     */
    private static volatile State state = State.OFF;
    private static volatile String progressText = "";
    /**
     * -1 means there is no known percentage; only the DOWNLOADING stage sets a real one.
     */
    private static volatile float progressPercent = -1f;
    private static volatile CefApp cefApp;
    private static volatile CefClient client;
    /** Pourquoi on s'est auto-désactivé (autre mod qui a déjà le navigateur), affiché à l'écran. */
    private static volatile String conflictReason;
    /** Vrai seulement si on a créé nous-mêmes la {@link CefApp}. */
    private static volatile boolean ownsCefApp = false;

    private ZenaCef() {}

    public static State state() { return state; }

    public static boolean isConflicted() { return state == State.CONFLICT; }

    public static String conflictReason() { return conflictReason; }

    /** Vrai si on a créé la {@link CefApp} : on en est alors le propriétaire. */
    static boolean ownsCefApp() { return ownsCefApp; }

    /** Bascule en {@link State#CONFLICT} : ZenaWeb s'efface, le fallback prend le relais. */
    static synchronized void markConflict(String reason) {
        // Notre CEF est déjà opérationnel : le conflit signalé est ignoré.
        if (state == State.READY) {
            LOGGER.warn("Conflit CEF signalé ({}) mais notre CEF est déjà READY — ignoré.", reason);
            return;
        }
        // The reason is stored before state changes, so a reader that sees CONFLICT also finds a
        // reason.
        conflictReason = reason;
        progressText = "Navigateur désactivé : " + reason;
        state = State.CONFLICT;
        LOGGER.warn("ZenaWeb désactivé (conflit CEF : {}) — les menus classiques restent disponibles.", reason);
    }

    public static String progressText() { return progressText; }

    public static float progressPercent() { return progressPercent; }

    public static CefClient client() { return client; }

    /**
     * Arrêt du navigateur. À n'appeler que si on est propriétaire de la {@link CefApp}
     * ({@link #ownsCefApp}).
     */
    public static void shutdown() {
        // Read once into a local because the init thread may set the field; nothing happens if no
        // app was ever built, and dispose errors are only logged.
        CefApp app = cefApp;
        if (app != null) {
            try { app.dispose(); } catch (Throwable t) { LOGGER.warn("CEF dispose: {}", t.getMessage()); }
        }
    }

    /** Appelé à l'ouverture d'un écran web. Déclenche le téléchargement/init s'il ne l'est pas déjà. */
    public static synchronized void ensureInit() {
        // Returns at once during DOWNLOADING, INITIALIZING, READY and CONFLICT, so repeated calls
        // start at most one init thread, while FAILED allows a retry.
        if (state != State.OFF && state != State.FAILED) return;
        // Vérif tardive : si un autre mod a déjà le navigateur, on passe en CONFLICT —
        // ZenaWeb s'efface, le fallback prend le relais.
        String conflict = ZenaCefConflict.lateCheck();
        if (conflict != null) { markConflict(conflict); return; }
        // State is set inside the lock before the thread starts, so a second call that races in
        // sees DOWNLOADING and returns.
        state = State.DOWNLOADING;
        progressText = "Préparation…";
        Thread t = new Thread(ZenaCef::doInit, "ZenaCef-Init");
        // A daemon thread, so a blocked Chromium build does not keep the JVM alive at exit.
        t.setDaemon(true);
        t.start();
    }

    private static void doInit() {
        try {
            // JCEF s'appuie sur AWT : pas de mode headless.
            System.setProperty("java.awt.headless", "false");
            teeStderrToLog(); // un éventuel crash natif s'affiche alors dans latest.log

            // Installation files and the browser cache live in separate folders under the game
            // directory.
            File gameDir = FabricLoader.getInstance().getGameDir().toFile();
            File installDir = new File(gameDir, "zenamod/jcef");
            File cacheDir = new File(gameDir, "zenamod/jcef-cache");

            CefAppBuilder builder = new CefAppBuilder();
            builder.setInstallDir(installDir);
            builder.setProgressHandler((st, percent) -> {
                // A percentage only applies while downloading; every other stage resets it to -1.
                progressPercent = (st == EnumProgress.DOWNLOADING) ? percent : -1f;
                progressText = switch (st) {
                    case LOCATING -> "Recherche de Chromium…";
                    // A negative percentage prints no number.
                    case DOWNLOADING -> "Téléchargement de Chromium… " + (percent >= 0 ? (int) percent + "%" : "");
                    case EXTRACTING -> "Extraction…";
                    case INSTALL -> "Installation…";
                    case INITIALIZING -> "Démarrage du navigateur…";
                    case INITIALIZED -> "Prêt";
                };
                LOGGER.info("CEF: {} {}", st, percent);
            });

            CefSettings settings = builder.getCefSettings();
            // Windowless rendering is what lets ZenaBrowser receive frames through onPaint instead
            // of a native window.
            settings.windowless_rendering_enabled = true;
            settings.cache_path = cacheDir.getAbsolutePath();
            settings.root_cache_path = cacheDir.getAbsolutePath();
            // Couleur de fond par défaut (ARGB : opaque, gris très sombre).
            settings.background_color = settings.new ColorType(255, 14, 14, 18);

            // GPU désactivé ; allow-file-access-from-files autorise les requêtes JS des pages locales.
            builder.addJcefArgs("--disable-gpu", "--disable-gpu-compositing", "--allow-file-access-from-files");
            builder.setAppHandler(new MavenCefAppHandlerAdapter() {
                @Override
                public void onRegisterCustomSchemes(CefSchemeRegistrar registrar) {
                    // The scheme has to be registered in this callback; its handler factory can
                    // only be added later, once the context exists in onContextInitialized.
                    registrar.addCustomScheme("zenaweb", true, false, false, true, true, false, true);
                }
                @Override
                public void onContextInitialized() {
                    CefApp.getInstance().registerSchemeHandlerFactory(
                            "zenaweb", "", ZenaSchemeHandler.factory());
                }
            });

            // Signale qu'on est le propriétaire de la CefApp.
            ownsCefApp = true;
            // Blocks this thread through download, extraction and Chromium start-up, which is why
            // init runs on its own thread.
            cefApp = builder.build(); // bloque tant que Chromium n'est pas initialisé

            state = State.INITIALIZING;
            // The single client that ZenaBrowser fetches through client().
            CefClient c = cefApp.createClient();

            // Pont JS → Java (window.zenaQuery)
            CefMessageRouter router = CefMessageRouter.create(
                    new CefMessageRouter.CefMessageRouterConfig("zenaQuery", "zenaQueryCancel"));
            // Page calls to window.zenaQuery are routed to ZenaWebBridge.
            router.addHandler(new ZenaWebBridge(), true);
            c.addMessageRouter(router);

            // Injecte window.zena et window.zenaCtx au début et à la fin du chargement de la frame principale.
            // window.zena n'est défini qu'une fois (réinjection idempotente).
            c.addLoadHandler(new CefLoadHandlerAdapter() {
                @Override
                public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                    inject(browser, frame);
                }
                @Override
                public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                    inject(browser, frame);
                }
                private void inject(CefBrowser browser, CefFrame frame) {
                    // Subframes are skipped, so only the main frame receives the helpers.
                    if (frame == null || !frame.isMain()) return;
                    // The context script is rebuilt on every injection, so player and uuid reflect
                    // the session at load time.
                    browser.executeJavaScript(ZENA_JS_API + zenaCtxJs(), "zenaweb://init", 0);
                }
            });
            // client is published before state becomes READY, so any thread that sees READY also
            // sees a non-null client.
            ZenaCef.client = c;
            state = State.READY;
            LOGGER.info("CEF prêt (Chromium embarqué initialisé)");
        } catch (Throwable t) {
            // Natives CEF déjà chargées par un autre classloader → CONFLICT (menus classiques via le
            // fallback) plutôt que FAILED. L'erreur peut être enveloppée : on la cherche dans la chaîne de causes.
            UnsatisfiedLinkError linkError = findUnsatisfiedLink(t);
            String linkMsg = linkError != null ? linkError.getMessage() : null;
            // Matched on the lowercased message, so a message containing "Another ClassLoader"
            // also counts.
            if (linkMsg != null && linkMsg.toLowerCase(Locale.ROOT).contains("another classloader")) {
                LOGGER.error("Init CEF impossible : natives déjà chargées par un tiers ({}) — bascule en CONFLICT, menus classiques via le fallback.", linkMsg, t);
                markConflict("navigateur déjà injecté (launcher)");
                return;
            }
            // Any other failure shows its message and sets FAILED, from which the next ensureInit
            // tries again.
            progressText = String.valueOf(t.getMessage());
            state = State.FAILED;
            LOGGER.error("Échec d'initialisation CEF", t);
        }
    }

    /** Le {@link UnsatisfiedLinkError} (link error des natives) dans la chaîne de causes de {@code t}, ou null. */
    private static UnsatisfiedLinkError findUnsatisfiedLink(Throwable t) {
        Throwable c = t;
        // Walks at most 16 causes, which also stops on a cause chain that loops.
        for (int depth = 0; c != null && depth < 16; depth++, c = c.getCause()) {
            if (c instanceof UnsatisfiedLinkError ule) return ule;
        }
        return null;
    }

    /** Helper {@code window.zena} : raccourcis du pont JS↔Java. */
    private static final String ZENA_JS_API = """
            if (!window.zena) window.zena = {
              _l: {},
              close:  ()    => window.zenaQuery({request: 'close'}),
              cmd:    (c)   => window.zenaQuery({request: 'cmd:' + c}),
              send:   (d)   => window.zenaQuery({request: 'server:' + d}),
              open:   (u)   => window.zenaQuery({request: 'open:' + u}),
              reload: ()    => window.zenaQuery({request: 'reload'}),
              sound:  (id, vol, pitch) => window.zenaQuery({request: 'sound:' + id + ':' + (vol ?? 1) + ':' + (pitch ?? 1)}),
              get:    (t)   => new Promise((res, rej) => window.zenaQuery({
                                 request: 'get:' + t,
                                 onSuccess: (r)    => res(JSON.parse(r)),
                                 onFailure: (c, m) => rej(m)
                               })),
              on:     (k,f) => (window.zena._l[k] = window.zena._l[k] || []).push(f),
              emit:   (k,d) => (window.zena._l[k] || []).forEach(f => f(d))
            };
            """;

    /** Script définissant {@code window.zenaCtx} : pseudo, UUID du joueur et version du mod. */
    static String zenaCtxJs() {
        String player = "";
        String uuid = "";
        try {
            Minecraft mc = Minecraft.getInstance();
            player = mc.getUser().getName();
            // mc.player is null outside a world, so uuid stays empty there.
            if (mc.player != null) uuid = mc.player.getUUID().toString();
        } catch (Throwable ignored) { /* appel hors session client */ }

        // Player and uuid go through jsString so that a quote or backslash cannot end the literal;
        // the version goes in as is, or as '?' when the mod container is not found.
        return "window.zenaCtx = {player:'" + jsString(player) + "', uuid:'" + jsString(uuid) + "', version:'"
                + FabricLoader.getInstance().getModContainer("zenamod")
                    .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("?") + "'};";
    }

    /** Échappe une valeur pour un littéral JS entre apostrophes. */
    private static String jsString(String s) {
        // Backslashes are doubled first, so the ones added before quotes and newlines are not
        // doubled again; for example, it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // Recopie stderr (dont les erreurs natives de Chromium) dans le log, ligne par ligne.
    // Idempotent : le flux n'est remplacé qu'une fois.
    private static volatile boolean stderrTeed = false;

    private static synchronized void teeStderrToLog() {
        // Later calls return at once, so System.err is wrapped only once, even across retries
        // after FAILED.
        if (stderrTeed) return;
        stderrTeed = true;
        PrintStream original = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            // Bytes are kept until the end of the line, then decoded as a whole with the default
            // charset, the one this PrintStream encodes with.
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();
            @Override public synchronized void write(int b) {
                // Every byte still reaches the original stderr, and the log receives a copy.
                original.write(b);
                // A line is logged when its newline arrives; empty lines are skipped and carriage
                // returns are dropped, so CRLF output logs as single lines.
                if (b == '\n') {
                    if (line.size() > 0) {
                        LOGGER.error("[stderr] {}", line.toString());
                        line.reset();
                    }
                } else if (b != '\r') {
                    line.write(b);
                }
            }
        }, true));
    }

}
