/* Part of the stand-in host: the child-first class loader that applies the mod's mixins. */
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines every class it finds as a resource of its parent, passing the bytes through the Mixin
 * transformer first, except the classes shared with the parent (the JDK, Mixin and ASM, MixinExtras,
 * Guava and Gson, SLF4J, LWJGL (a JVM loads its natives for one class loader only), JUnit and this
 * package). Classes the transformer generates (none exist as
 * resources) are defined from {@link IMixinTransformer#generateClass}.
 */
public final class StandinClassLoader extends ClassLoader {
    static { ClassLoader.registerAsParallelCapable(); }

    private static final String[] SHARED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.mixinextras.",
        "com.google.common.", "com.google.gson.", "com.google.thirdparty.",
        "org.slf4j.", "org.lwjgl.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
        "standin.boot.",
    };

    /** Packages of the optional mods' stand-ins (prefix, mod id): not found until the host declares the mod (addMod). */
    private static final Map<String, String> OPTIONAL_MODS = Map.of(
        "com.moulberry.flashback.", "flashback", "com.replaymod.", "replaymod");

    private final ClassLoader parent;
    private final Set<String> mods = ConcurrentHashMap.newKeySet();
    private final IMixinTransformer transformer;
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private final Map<String, Boolean> defined = new ConcurrentHashMap<>();

    public StandinClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-host", parent);
        this.parent = parent;
        this.transformer = transformer;
    }

    static boolean isShared(String name) {
        for (String p : SHARED) if (name.startsWith(p)) return true;
        return false;
    }

    boolean isDefined(String name) { return defined.containsKey(name); }

    /** Host: the mod id is loaded, so its stand-in classes can be found. */
    public void addMod(String id) { mods.add(id); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isShared(name)) return parent.loadClass(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = defineHere(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> defineHere(String name) throws ClassNotFoundException {
        for (Map.Entry<String, String> m : OPTIONAL_MODS.entrySet()) {
            if (name.startsWith(m.getKey()) && !mods.contains(m.getValue())) throw new ClassNotFoundException(name + " (mod " + m.getValue() + " not loaded)");
        }
        if (StandinMixinService.isInvalid(name)) throw new ClassNotFoundException(name + " (marked invalid by Mixin)");
        String path = name.replace('.', '/') + ".class";
        URL url = parent.getResource(path);
        // Platform classes (jrt:) always come from the parent, whatever their package.
        if (url != null && "jrt".equals(url.getProtocol())) return parent.loadClass(name);
        byte[] bytes;
        try {
            bytes = url == null ? null : read(path);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) {
            // A class the transformer makes up (e.g. a Mixin synthetic class), or none at all.
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (generated == null) throw new ClassNotFoundException(name);
            return define(name, generated, null);
        }
        byte[] out = transformer.transformClassBytes(name, name, bytes);
        return define(name, out, url);
    }

    private byte[] read(String path) throws IOException {
        try (InputStream in = parent.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private Class<?> define(String name, byte[] bytes, URL url) {
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String pkg = name.substring(0, dot);
            if (getDefinedPackage(pkg) == null) {
                try {
                    definePackage(pkg, null, null, null, null, null, null, null);
                } catch (IllegalArgumentException alreadyDefined) {
                    // defined meanwhile by another thread
                }
            }
        }
        Class<?> c = defineClass(name, bytes, 0, bytes.length, domainFor(name, url));
        defined.put(name, Boolean.TRUE);
        return c;
    }

    private ProtectionDomain domainFor(String name, URL url) {
        if (url == null) return null;
        String s = url.toString();
        String loc;
        if (s.startsWith("jar:")) {
            int bang = s.indexOf("!/");
            loc = bang > 0 ? s.substring(4, bang) : s.substring(4);
        } else {
            String suffix = name.replace('.', '/') + ".class";
            loc = s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
        }
        return domains.computeIfAbsent(loc, l -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(l), (Certificate[]) null), null, this, null);
            } catch (IOException e) {
                return null;
            }
        });
    }
}
