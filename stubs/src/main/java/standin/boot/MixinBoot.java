/* Part of the stand-in host: starts sponge-mixin and MixinExtras once per JVM and reads fabric.mod.json. */
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

/**
 * Mixin keeps its state in statics (environment, configs, the one transformer), so it is started
 * once per JVM; every boot then gets a fresh {@link StandinClassLoader} that shares the transformer.
 */
public final class MixinBoot {
    /** One mod read from a fabric.mod.json on the classpath. */
    public record Mod(String id, String version, List<String> main, List<String> client, List<String> mixins) {}

    private static IMixinTransformer transformer;
    private static List<Mod> mods;

    private MixinBoot() {}

    /** The mods found on the classpath (each fabric.mod.json). */
    public static synchronized List<Mod> mods() {
        if (mods == null) mods = readMods(StandinMixinService.source());
        return mods;
    }

    /** Starts Mixin on the first call; returns the shared transformer. */
    public static synchronized IMixinTransformer transformer() {
        if (transformer != null) return transformer;
        if (System.getProperty("mixin.service") == null)
            System.setProperty("mixin.service", StandinMixinService.class.getName());
        if (System.getProperty("mixin.bootstrapService") == null)
            System.setProperty("mixin.bootstrapService", StandinMixinServiceBootstrap.class.getName());

        MixinBootstrap.init();
        IMixinTransformerFactory f = StandinMixinService.transformerFactory();
        if (f == null) throw new IllegalStateException("Mixin offered no transformer factory");
        IMixinTransformer t = f.createTransformer();
        // MixinExtras finds the transformer through Mixin's globals, so it starts after it.
        MixinExtrasBootstrap.init();
        for (Mod m : mods()) for (String cfg : m.mixins()) Mixins.addConfiguration(cfg);
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = t;
        return transformer;
    }

    /** A fresh child-first loader for one boot, made current for Mixin's class lookups. */
    public static StandinClassLoader newLoader() {
        IMixinTransformer t = transformer();
        StandinClassLoader loader = new StandinClassLoader(StandinMixinService.source(), t);
        StandinMixinService.setCurrentLoader(loader);
        return loader;
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to phase " + phase, e);
        }
    }

    private static List<Mod> readMods(ClassLoader loader) {
        List<Mod> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources("fabric.mod.json");
            for (URL u : Collections.list(urls)) {
                try (InputStream in = u.openStream()) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject eps = o.has("entrypoints") ? o.getAsJsonObject("entrypoints") : new JsonObject();
                    // A missing id or version falls back to unknown or 0.0.0 here, whereas Fabric
                    // Loader rejects a fabric.mod.json without them.
                    out.add(new Mod(
                        o.has("id") ? o.get("id").getAsString() : "unknown",
                        o.has("version") ? o.get("version").getAsString() : "0.0.0",
                        entrypoints(eps, "main"),
                        entrypoints(eps, "client"),
                        mixinConfigs(o)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
        return List.copyOf(out);
    }

    private static List<String> entrypoints(JsonObject eps, String key) {
        List<String> out = new ArrayList<>();
        if (!eps.has(key)) return out;
        // Object entries keep only their value and any adapter field is ignored, while Fabric
        // Loader uses that field to choose the language adapter.
        for (JsonElement e : eps.getAsJsonArray(key)) {
            if (e.isJsonPrimitive()) out.add(e.getAsString());
            else if (e.isJsonObject() && e.getAsJsonObject().has("value")) out.add(e.getAsJsonObject().get("value").getAsString());
        }
        return out;
    }

    private static List<String> mixinConfigs(JsonObject o) {
        List<String> out = new ArrayList<>();
        if (!o.has("mixins")) return out;
        JsonArray arr = o.getAsJsonArray("mixins");
        for (JsonElement e : arr) {
            if (e.isJsonPrimitive()) out.add(e.getAsString());
            else if (e.isJsonObject() && e.getAsJsonObject().has("config")) {
                JsonObject c = e.getAsJsonObject();
                String env = c.has("environment") ? c.get("environment").getAsString() : "*";
                if (!"server".equals(env)) out.add(c.get("config").getAsString());
            }
        }
        return out;
    }
}
