/* Part of the stand-in host: tells sponge-mixin which service the launcher provides. */
package standin.boot;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandinMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "StandinHost"; }

    @Override public String getServiceClassName() { return "standin.boot.StandinMixinService"; }

    @Override public void bootstrap() {
        // Nothing to prepare: the launcher sets the class loader up itself.
    }
}
