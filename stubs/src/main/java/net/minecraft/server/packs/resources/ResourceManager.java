/*
 * Stand-in for Minecraft's ResourceManager: only the members ZenaMod calls. Resources are the
 * classpath files assets/<namespace>/<path> (the mod's own assets).
 */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * A class here, while Minecraft's ResourceManager is an interface over the loaded packs.
 */
public class ResourceManager {
    private final ClassLoader loader;

    public ResourceManager() { this(Thread.currentThread().getContextClassLoader()); }

    public ResourceManager(ClassLoader loader) {
        this.loader = loader != null ? loader : ResourceManager.class.getClassLoader();
    }

    public Optional<Resource> getResource(Identifier id) {
        URL url = loader.getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    public InputStream open(Identifier id) throws IOException {
        Optional<Resource> res = getResource(id);
        if (res.isEmpty()) throw new FileNotFoundException(id.toString());
        return res.get().open();
    }
}
