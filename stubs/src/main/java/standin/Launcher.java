/* Part of the stand-in host: the launcher (main, and the API tests use to boot the host). */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import standin.boot.MixinBoot;
import standin.boot.StandinClassLoader;

/**
 * Runs in the launcher's own class loader. {@link #boot} starts Mixin (once per JVM), makes a fresh
 * {@link StandinClassLoader}, loads {@code standin.Host} through it and starts it (entrypoints, then
 * CLIENT_STARTED). The host's lines come back through a {@code Consumer<String>}, the only type
 * the two loaders share besides the JDK.
 *
 * <p>main: {@code java standin.Launcher [script-file]} (stdin without a file, or with "-"). Game directory: system
 * property {@code zenamod.gameDir}, else {@code ./run}.
 */
public final class Launcher {
    public static final String GAME_DIR_PROPERTY = "zenamod.gameDir";

    private Launcher() {}

    public static void main(String[] args) throws IOException {
        Path gameDir = Paths.get(System.getProperty(GAME_DIR_PROPERTY, "run"));
        boolean stdin = args.length == 0 || args[0].isBlank() || args[0].equals("-");
        BufferedReader in = !stdin
                ? Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try (Session session = boot(gameDir, System.out::println); in) {
            String line;
            while (!session.isQuit() && (line = in.readLine()) != null) session.line(line);
        }
        // The game ends here, as Minecraft's own main does: threads left by a started CEF (AWT) end too.
        System.exit(0);
    }

    /** Boots the host with its game directory; lines are collected (see {@link Session#run}). */
    public static Session boot(Path gameDir) { return boot(gameDir, null); }

    /** Boots the host; every line printed is also handed to echo (when not null). */
    public static Session boot(Path gameDir, Consumer<String> echo) {
        return new Session(gameDir.toAbsolutePath().normalize(), echo);
    }

    /** One booted host: its class loader and the Host object inside it. */
    public static final class Session implements AutoCloseable {
        private final StandinClassLoader loader;
        private final Path gameDir;
        private final Consumer<String> echo;
        private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
        private final List<String> startLines;
        private final Object host;
        private final Method line;
        private final Method stop;
        private boolean quit;
        private boolean closed;

        Session(Path gameDir, Consumer<String> echo) {
            this.gameDir = gameDir;
            this.echo = echo;
            System.setProperty(GAME_DIR_PROPERTY, gameDir.toString());
            System.setProperty("standin.gameDir", gameDir.toString());
            this.loader = MixinBoot.newLoader();
            Consumer<String> sink = s -> {
                lines.add(s);
                if (this.echo != null) this.echo.accept(s);
            };
            List<List<String>> entrypoints = new ArrayList<>();
            List<String> main = new ArrayList<>();
            List<String> client = new ArrayList<>();
            List<String> modIds = new ArrayList<>();
            for (MixinBoot.Mod m : MixinBoot.mods()) {
                main.addAll(m.main());
                client.addAll(m.client());
                modIds.add(m.id() + "@" + m.version());
            }
            entrypoints.add(main);
            entrypoints.add(client);
            entrypoints.add(modIds);
            try {
                Class<?> hostClass = Class.forName("standin.Host", true, loader);
                Object h = hostClass.getConstructor(Consumer.class, String.class, List.class).newInstance(sink, gameDir.toString(), entrypoints);
                this.host = h;
                this.line = hostClass.getMethod("line", String.class);
                this.stop = hostClass.getMethod("stop");
                withLoader(() -> hostClass.getMethod("start").invoke(h));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start the host", unwrap(e));
            }
            startLines = take();
        }

        /** The lines printed while booting (entrypoints, CLIENT_STARTED). */
        public List<String> startLines() { return startLines; }

        /** Runs the script lines in order (stops after quit); returns the lines printed meanwhile. */
        public List<String> run(String... scriptLines) {
            for (String s : scriptLines) {
                if (quit) break;
                line(s);
            }
            return take();
        }

        /** Runs one script line; returns false once the host has quit. */
        public boolean line(String scriptLine) {
            if (quit || closed) return false;
            Object more = withLoader(() -> line.invoke(host, scriptLine));
            if (Boolean.FALSE.equals(more)) quit = true;
            return !quit;
        }

        /** Lines printed since the last run/take (also those printed by background threads). */
        public List<String> take() {
            synchronized (lines) {
                List<String> out = List.copyOf(lines);
                lines.clear();
                return out;
            }
        }

        public boolean isQuit() { return quit; }

        public Path gameDir() { return gameDir; }

        /** The host's class loader (mod and stand-in classes with the mixins applied). */
        public ClassLoader classLoader() { return loader; }

        /** Loads a class as the host sees it (for tests that look inside). */
        public Class<?> loadClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }

        /** Fires CLIENT_STOPPING (once). */
        @Override public void close() {
            if (closed) return;
            closed = true;
            quit = true;
            withLoader(() -> stop.invoke(host));
        }

        private interface Call { Object call() throws Exception; }

        private Object withLoader(Call c) {
            Thread t = Thread.currentThread();
            ClassLoader before = t.getContextClassLoader();
            // The host loader is the thread's context loader only while a call into the host runs,
            // and the old loader is restored afterwards, while Fabric's launcher keeps its own
            // loader as the context loader for the whole game.
            t.setContextClassLoader(loader);
            try {
                return c.call();
            } catch (Exception e) {
                Throwable cause = unwrap(e);
                if (cause instanceof RuntimeException r) throw r;
                if (cause instanceof Error err) throw err;
                throw new IllegalStateException(cause);
            } finally {
                t.setContextClassLoader(before);
            }
        }
    }

    private static Throwable unwrap(Throwable e) {
        while (e instanceof InvocationTargetException && e.getCause() != null) e = e.getCause();
        return e;
    }
}
