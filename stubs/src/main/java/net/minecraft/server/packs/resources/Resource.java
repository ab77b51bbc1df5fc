/* Stand-in for Minecraft's Resource: one file of a resource pack, only the members ZenaMod calls. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    /** Opens a new stream on the resource's bytes. */
    public interface Opener {
        InputStream open() throws IOException;
    }

    /**
     * Only the opener is kept; Minecraft's Resource also knows which pack it came from.
     */
    private final Opener opener;

    public Resource(Opener opener) { this.opener = opener; }

    public InputStream open() throws IOException { return opener.open(); }
}
