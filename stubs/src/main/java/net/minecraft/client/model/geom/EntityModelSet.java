/* Stand-in for Minecraft's EntityModelSet: bakes a fresh humanoid part tree for any layer. */
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Every layer gets the same humanoid tree; Minecraft throws for a layer with no model.
        ModelPart root = new ModelPart(layer.model().getPath(), 0, 0, 0);
        root.addChild(new ModelPart("head", 0, 0, 0));
        root.addChild(new ModelPart("body", 0, 0, 0));
        root.addChild(new ModelPart("right_arm", -5, 2, 0));
        root.addChild(new ModelPart("left_arm", 5, 2, 0));
        root.addChild(new ModelPart("right_leg", -2, 12, 0));
        root.addChild(new ModelPart("left_leg", 2, 12, 0));
        return root;
    }
}
