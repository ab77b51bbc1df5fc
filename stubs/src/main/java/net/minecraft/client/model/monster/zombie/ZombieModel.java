/* Stand-in for Minecraft's ZombieModel: a humanoid with its arms held forward. */
package net.minecraft.client.model.monster.zombie;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;

public class ZombieModel<S extends ZombieRenderState> extends HumanoidModel<S> {
    public ZombieModel(ModelPart root) { super(root); }

    @Override
    public void setupAnim(S state) {
        super.setupAnim(state);
        // Fixed arms, without the bobbing and attack swing of Minecraft's zombie animation.
        float forward = (float) (-Math.PI / 2) + (state.isAggressive ? -0.2F : 0.0F);
        rightArm.xRot = forward;
        leftArm.xRot = forward;
    }
}
