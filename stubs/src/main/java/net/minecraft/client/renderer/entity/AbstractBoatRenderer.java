/* Stand-in for Minecraft's AbstractBoatRenderer: fills a boat render state and submits the boat model. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

public class AbstractBoatRenderer extends EntityRenderer<AbstractBoat, BoatRenderState> {
    private final BoatModel model = new BoatModel(new ModelPart("boat", 0, 0, 0));
    /**
     * Every boat gets the oak texture in this stub, while in Minecraft each boat type has its own
     * texture.
     */
    private final Identifier texture = Identifier.withDefaultNamespace("textures/entity/boat/oak.png");

    @Override
    public BoatRenderState createRenderState() { return new BoatRenderState(); }

    @Override
    public void extractRenderState(AbstractBoat boat, BoatRenderState state, float partialTick) {
        super.extractRenderState(boat, state, partialTick);
        state.yRot = boat.getViewYRot(partialTick);
    }

    /** The hull raised 6/16 of a block, turned to the boat's yaw and flipped upright. */
    @Override
    public void submit(BoatRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.translate(0.0F, 0.375F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.yRot));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        model.setupAnim(state);
        collector.submitModel(model, state, poseStack, model.renderType(texture), state.lightCoords,
                OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, null, state.outlineColor, null);
        poseStack.popPose();
    }
}
