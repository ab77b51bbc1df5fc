package com.evrenor.zenamod.client.disguise;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Per-mob body renderer for a disguised player avatar. Renderers are looked up by mob id
 * through {@link DisguiseRenderers}.
 */
public interface DisguiseRenderer {
    /**
     * Called once per disguised avatar; implementations must leave the pose stack as they found
     * it.
     */
    void render(AvatarRenderState avatarState, PoseStack poseStack, SubmitNodeCollector collector, int light);
}
