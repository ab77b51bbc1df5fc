/* Stand-in for Minecraft's SubmitNodeCollector: where renderers hand in what to draw; only the members ZenaMod calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SubmitNodeCollector {
    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                         int light, int overlay, int tintColor, TextureAtlasSprite sprite, int outlineColor,
                         CrumblingOverlay crumblingOverlay);

    /** An item in the current pose (the stand-in's short form of item submission). */
    void submitItem(ItemStackRenderState item, PoseStack poseStack, int light, int overlay, int outlineColor);

    /** Block-breaking progress drawn over a model. */
    record CrumblingOverlay(int progress) {
    }
}
