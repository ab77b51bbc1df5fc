/* Stand-in for Minecraft's IntegratedServer (the singleplayer server): only the members ZenaMod calls. */
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

public class IntegratedServer {
    private final Path worldDirectory;

    public IntegratedServer(Path worldDirectory) { this.worldDirectory = worldDirectory; }

    public Path getWorldPath(LevelResource resource) { return worldDirectory.resolve(resource.getId()).normalize(); }
}
