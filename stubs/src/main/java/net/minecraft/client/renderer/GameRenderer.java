/* Stand-in for Minecraft's GameRenderer: only the members ZenaMod calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import standin.Out;

public class GameRenderer {
    private RenderTarget mainRenderTarget;
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    /** The main framebuffer; null until the host gives one. */
    public RenderTarget mainRenderTarget() { return mainRenderTarget; }

    /** Host: the main framebuffer. */
    public void setMainRenderTarget(RenderTarget target) { this.mainRenderTarget = target; }

    /**
     * Host: one world frame. The camera is set up on the player (first person) and printed
     * ({@code camera x y z yaw Y pitch P}); each entity with a renderer, but the camera's own, is
     * printed ({@code entity <name>}), extracted to a render state and submitted at its place
     * from the camera; then the hand.
     */
    public void renderLevel(DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        float partialTick = delta.getGameTimeDeltaPartialTick(true);
        // Always first person and never mirrored; Minecraft takes the camera mode from the
        // options.
        mainCamera.setup(mc.level, mc.player, false, false, partialTick);
        Vec3 cam = mainCamera.position();
        Out.line(String.format(Locale.ROOT, "camera %.2f %.2f %.2f yaw %.1f pitch %.1f",
                cam.x, cam.y, cam.z, mainCamera.getYRot(), mainCamera.getXRot()));
        CameraRenderState camState = new CameraRenderState();
        camState.pos = cam;
        camState.yRot = mainCamera.getYRot();
        camState.xRot = mainCamera.getXRot();
        SubmitNodeStorage collector = new SubmitNodeStorage();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e == mainCamera.getEntity() && !mainCamera.isDetached()) continue;
            EntityRenderer<? super Entity, ?> renderer = mc.getEntityRenderDispatcher().getRenderer(e);
            if (renderer == null) continue;
            Out.line("entity " + (e instanceof AbstractClientPlayer p ? p.getGameProfile().name() : e.getClass().getSimpleName()));
            submitEntity(renderer, e, partialTick, cam, collector, camState);
        }
        renderItemInHand(partialTick);
    }

    private static <E extends Entity, S extends EntityRenderState> void submitEntity(EntityRenderer<E, S> renderer, E entity,
            float partialTick, Vec3 cam, SubmitNodeCollector collector, CameraRenderState camState) {
        S state = renderer.createRenderState(entity, partialTick);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(state.x - cam.x, state.y - cam.y, state.z - cam.z);
        renderer.submit(state, poseStack, collector, camState);
    }

    /** The first-person hand, holding the main hand item. */
    private void renderItemInHand(float partialTick) {
        // The hand is printed in every frame, whatever the camera mode or GUI state that Minecraft
        // checks.
        ItemStack stack = Minecraft.getInstance().player.getMainHandItem();
        Out.line("hand " + (stack.isEmpty() ? "empty" : stack.id()));
    }
}
