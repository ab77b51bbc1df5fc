/* Stand-in for Minecraft's ModelLayers: only the members ZenaMod calls. */
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    private ModelLayers() {}

    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation ZOMBIE = main("zombie");
    public static final ModelLayerLocation DROWNED = main("drowned");
    public static final ModelLayerLocation SKELETON = main("skeleton");
    public static final ModelLayerLocation PIGLIN = main("piglin");

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", name), "main");
    }
}
