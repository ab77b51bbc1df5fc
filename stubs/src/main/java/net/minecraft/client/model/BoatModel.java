/* Stand-in for Minecraft's BoatModel: the boat's parts under one root (no cubes). */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.BoatRenderState;

public class BoatModel extends EntityModel<BoatRenderState> {
    public BoatModel(ModelPart root) { super(root); }
}
