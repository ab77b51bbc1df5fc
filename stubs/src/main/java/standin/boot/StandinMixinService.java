/* Part of the stand-in host: the small IMixinService that lets sponge-mixin run inside the launcher. */
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * Class bytes come from the launcher's own class loader (the application loader, or surefire's);
 * classes are looked up in the child loader of the current boot ({@link #setCurrentLoader}).
 * Side CLIENT, no refmap, no platform agents, no legacy transformers.
 */
public final class StandinMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, IClassTracker {
    private static volatile IMixinTransformerFactory transformerFactory;
    private static volatile ClassLoader currentLoader;
    private static final Set<String> INVALID = ConcurrentHashMap.newKeySet();

    private final ReEntranceLock lock = new ReEntranceLock(1);
    private final ContainerHandleVirtual primary = new ContainerHandleVirtual("standin-host");
    private final java.util.Map<String, ILogger> loggers = new ConcurrentHashMap<>();

    static ClassLoader source() { return StandinMixinService.class.getClassLoader(); }

    static IMixinTransformerFactory transformerFactory() { return transformerFactory; }

    static void setCurrentLoader(ClassLoader loader) { currentLoader = loader; }

    static boolean isInvalid(String name) { return INVALID.contains(name); }

    // ---- IMixinService ----
    @Override public String getName() { return "StandinHost"; }
    @Override public boolean isValid() { return true; }
    @Override public void prepare() {}
    @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }

    @Override public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) transformerFactory = f;
    }

    @Override public void init() {}
    @Override public void beginPhase() {}
    @Override public void checkEnv(Object bootSource) {}
    @Override public ReEntranceLock getReEntranceLock() { return lock; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return Collections.emptyList(); }
    @Override public IContainerHandle getPrimaryContainer() { return primary; }
    @Override public Collection<IContainerHandle> getMixinContainers() { return Collections.emptyList(); }

    @Override public InputStream getResourceAsStream(String name) { return source().getResourceAsStream(name); }

    @Override public String getSideName() { return "CLIENT"; }
    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_22; }

    @Override public ILogger getLogger(String name) { return loggers.computeIfAbsent(name, MixinLog::new); }

    // ---- IClassProvider ----
    @Override @Deprecated public URL[] getClassPath() { return new URL[0]; }

    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        ClassLoader l = currentLoader;
        return Class.forName(name, initialize, l != null ? l : source());
    }

    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, source());
    }

    // ---- IClassBytecodeProvider ----
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * The runTransformers flag is ignored and the bytes are always the untransformed resource,
     * while Fabric Loader's own service honours the flag.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        byte[] bytes = classBytes(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    /** The untransformed bytes of a class, read as a resource of the launcher's loader; null when absent. */
    static byte[] classBytes(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = source().getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // ---- IClassTracker ----
    @Override public void registerInvalidClass(String className) { INVALID.add(className.replace('/', '.')); }

    @Override public boolean isClassLoaded(String className) {
        ClassLoader l = currentLoader;
        return l instanceof StandinClassLoader s && s.isDefined(className.replace('/', '.'));
    }

    @Override public String getClassRestrictions(String className) { return ""; }
}
