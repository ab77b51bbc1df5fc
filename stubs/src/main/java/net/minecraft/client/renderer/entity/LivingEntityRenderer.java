/* Stand-in for Minecraft's LivingEntityRenderer: fills living render states and submits the model. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    protected final M model;
    private final Identifier texture;
    private final Supplier<S> stateFactory;

    public LivingEntityRenderer(M model, Identifier texture, Supplier<S> stateFactory) {
        this.model = model;
        this.texture = texture;
        this.stateFactory = stateFactory;
    }

    public M getModel() { return model; }

    /**
     * Always the one texture given to the constructor in this stub; in Minecraft this method is
     * abstract and each renderer picks a texture from the state.
     */
    public Identifier getTextureLocation(S state) { return texture; }

    @Override
    public S createRenderState() { return stateFactory.get(); }

    /** ZenaMod's LivingRendererUpdateStateMixin injects at the TAIL of this method. */
    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        state.yRot = Mth.wrapDegrees(Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyRot);
        state.xRot = entity.getViewXRot(partialTick);
        state.headItem.update(entity.getItemBySlot(EquipmentSlot.HEAD));
        if (state instanceof HumanoidRenderState h) {
            h.mainArm = entity.getMainArm();
            ItemStack right = h.mainArm == HumanoidArm.RIGHT ? entity.getMainHandItem() : entity.getOffhandItem();
            ItemStack left = h.mainArm == HumanoidArm.RIGHT ? entity.getOffhandItem() : entity.getMainHandItem();
            h.rightHandItemStack = right;
            h.leftHandItemStack = left;
            h.rightHandItemState.update(right);
            h.leftHandItemState.update(left);
            h.isPassenger = entity.isPassenger();
        }
    }

    /** The model, turned to the body yaw and flipped upright, with its feet at the pose origin. */
    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Draws only the body model in this stub; Minecraft also draws the render layers, such as
        // armour and held items, and applies death and sleeping rotations.
        if (state.isInvisible) return;
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        collector.submitModel(model, state, poseStack, model.renderType(getTextureLocation(state)), state.lightCoords,
                OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, null, state.outlineColor, null);
        poseStack.popPose();
    }
}
