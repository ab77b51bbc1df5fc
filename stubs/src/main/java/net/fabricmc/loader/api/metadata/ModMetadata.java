/* Stand-in for Fabric Loader's ModMetadata: only the members ZenaMod calls. */
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    Version getVersion();
}
