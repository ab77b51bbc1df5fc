/*
 * Stand-in for Fabric Loader's FabricLoader: only the members ZenaMod calls, plus addMod for the
 * host. Game dir: system property "standin.gameDir", else "<working dir>/run"; config dir is
 * "<gameDir>/config". Dev environment: system property "fabric.development=true".
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    public static final String GAME_DIR_PROPERTY = "standin.gameDir";

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() {
        String dir = System.getProperty(GAME_DIR_PROPERTY);
        return (dir != null && !dir.isEmpty() ? Paths.get(dir) : Paths.get("run")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() { return getGameDir().resolve("config"); }

    public boolean isDevelopmentEnvironment() { return Boolean.getBoolean("fabric.development"); }

    /**
     * Only mods the host declared through addMod are found here, whereas Fabric Loader also lists
     * built-in mods such as minecraft and java.
     */
    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    public boolean isModLoaded(String id) { return mods.containsKey(id); }

    /** Host: declares a loaded mod (from its fabric.mod.json). */
    public void addMod(String id, String version) {
        Version v = () -> version;
        ModMetadata meta = new ModMetadata() {
            @Override public String getId() { return id; }
            @Override public Version getVersion() { return v; }
        };
        mods.put(id, () -> meta);
    }
}
