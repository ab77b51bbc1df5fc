/* Stand-in for Minecraft's EntityRenderer: extracts a render state from an entity, then submits it. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /**
     * Fills only position and age in this stub; Minecraft also fills light, invisibility, outline
     * colour and name tag here.
     */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = Mth.lerp((double) partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp((double) partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp((double) partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
