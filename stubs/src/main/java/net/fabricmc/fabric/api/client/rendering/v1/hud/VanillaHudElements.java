/* Stand-in for Fabric API's VanillaHudElements: only the vanilla layer ids ZenaMod uses. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    private VanillaHudElements() {}

    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
}
