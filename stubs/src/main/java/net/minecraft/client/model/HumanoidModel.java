/* Stand-in for Minecraft's HumanoidModel: head, body, arms and legs; only the members ZenaMod calls. */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<S extends HumanoidRenderState> extends EntityModel<S> implements HeadedModel {
    public final ModelPart head, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    @Override
    public ModelPart getHead() { return head; }

    /** Head follows the look; arms and legs swing opposite to each other with the walk. */
    @Override
    public void setupAnim(S state) {
        head.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = (float) Math.toRadians(state.xRot);
        // The swing is cos(pos) times speed; Minecraft's humanoid model scales pos by 0.6662 and
        // adds further amplitude factors, so the poses differ.
        float swing = (float) Math.cos(state.walkAnimationPos) * state.walkAnimationSpeed;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -swing;
        leftLeg.xRot = swing;
        body.xRot = state.isCrouching ? 0.5F : 0.0F;
    }

    protected ModelPart getArm(HumanoidArm arm) { return arm == HumanoidArm.LEFT ? leftArm : rightArm; }

    public void translateToHand(HumanoidRenderState state, HumanoidArm arm, PoseStack poseStack) {
        getArm(arm).translateAndRotate(poseStack);
    }

    /** How an arm holds its item. */
    public enum ArmPose { EMPTY, ITEM, BLOCK, BOW_AND_ARROW, CROSSBOW_HOLD }
}
