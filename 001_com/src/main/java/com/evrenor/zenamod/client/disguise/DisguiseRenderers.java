/*
 * Maps mob ids to renderers that draw a disguised player as a humanoid mob. The static RENDERERS
 * table is filled once at class load and is only read through find. Each renderer bakes a fresh
 * model from the game's entity model set on every call. It then copies the player's avatar state
 * into a new mob render state and hands both to renderBody. renderBody applies the body
 * transforms, submits the model, and then submits the hand and head items under that same pose.
 */
package com.evrenor.zenamod.client.disguise;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.piglin.AdultPiglinModel;
import net.minecraft.client.model.monster.skeleton.SkeletonModel;
import net.minecraft.client.model.monster.zombie.DrownedModel;
import net.minecraft.client.model.monster.zombie.ZombieModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.PiglinRenderState;
import net.minecraft.client.renderer.entity.state.SkeletonRenderState;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public final class DisguiseRenderers {
    /**
     * Keys are namespaced mob ids such as "minecraft:zombie"; the map is written only in the
     * static block below.
     */
    private static final Map<String, DisguiseRenderer> RENDERERS = new HashMap<>();

    /**
     * Opaque white ARGB tint, so the model texture is drawn with its own colours.
     */
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Vanilla texture locations, each bound to exactly one renderer below.
     */
    private static final Identifier ZOMBIE_TEX = Identifier.fromNamespaceAndPath(
            "minecraft", "textures/entity/zombie/zombie.png");
    private static final Identifier DROWNED_TEX = Identifier.fromNamespaceAndPath(
            "minecraft", "textures/entity/zombie/drowned.png");
    private static final Identifier SKELETON_TEX = Identifier.fromNamespaceAndPath(
            "minecraft", "textures/entity/skeleton/skeleton.png");
    private static final Identifier PIGLIN_TEX = Identifier.fromNamespaceAndPath(
            "minecraft", "textures/entity/piglin/piglin.png");
    private static final Identifier ZOMBIFIED_PIGLIN_TEX = Identifier.fromNamespaceAndPath(
            "minecraft", "textures/entity/piglin/zombified_piglin.png");

    static {
        // ZOMBIE
        RENDERERS.put("minecraft:zombie", (avatarState, poseStack, collector, light) -> {
            // Nothing is cached, so the ZOMBIE layer is baked into a new model instance on every
            // render call.
            ZombieModel<ZombieRenderState> model = new ZombieModel<>(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.ZOMBIE));
            ZombieRenderState z = toZombieState(avatarState);
            renderBody(model, z, avatarState, poseStack, collector, light, ZOMBIE_TEX);
        });

        // DROWNED
        RENDERERS.put("minecraft:drowned", (avatarState, poseStack, collector, light) -> {
            // The drowned model is paired with ZombieRenderState, so toZombieState serves both the
            // zombie and the drowned entries.
            DrownedModel model = new DrownedModel(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.DROWNED));
            ZombieRenderState z = toZombieState(avatarState);
            renderBody(model, z, avatarState, poseStack, collector, light, DROWNED_TEX);
        });

        // SKELETON
        RENDERERS.put("minecraft:skeleton", (avatarState, poseStack, collector, light) -> {
            // The skeleton follows the same pattern, with its own layer, its state type and
            // SKELETON_TEX.
            SkeletonModel<SkeletonRenderState> model = new SkeletonModel<>(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SKELETON));
            SkeletonRenderState sk = toSkeletonState(avatarState);
            renderBody(model, sk, avatarState, poseStack, collector, light, SKELETON_TEX);
        });

        // PIGLIN
        RENDERERS.put("minecraft:piglin", (avatarState, poseStack, collector, light) -> {
            AdultPiglinModel model = new AdultPiglinModel(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PIGLIN));
            PiglinRenderState pg = toPiglinState(avatarState);
            renderBody(model, pg, avatarState, poseStack, collector, light, PIGLIN_TEX);
        });

        // ZOMBIFIED_PIGLIN — piglin model with the zombified piglin texture.
        RENDERERS.put("minecraft:zombified_piglin", (avatarState, poseStack, collector, light) -> {
            // This reuses the PIGLIN layer and render state as the entry above; only the texture
            // differs.
            AdultPiglinModel model = new AdultPiglinModel(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PIGLIN));
            PiglinRenderState pg = toPiglinState(avatarState);
            renderBody(model, pg, avatarState, poseStack, collector, light, ZOMBIFIED_PIGLIN_TEX);
        });
    }

    /**
     * Unknown or null ids fall back to the zombie renderer, so this never returns
     * null while the zombie entry is registered.
     */
    public static DisguiseRenderer find(String mobId) {
        // Any id without an entry, for example "minecraft:creeper", gets the zombie renderer.
        DisguiseRenderer r = RENDERERS.get(mobId);
        return r != null ? r : RENDERERS.get("minecraft:zombie");
    }

    /**
     * Submit a humanoid-shaped disguise body, plus its held and head items.
     */
    private static <S extends HumanoidRenderState> void renderBody(
            HumanoidModel<S> model,
            S state,
            AvatarRenderState avatarState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            Identifier texture
    ) {
        // Every transform up to the matching popPose is shared by the model and the item
        // submissions below, then undone.
        poseStack.pushPose();

        // The scale is copied from the player's avatar state. At 1.0 it changes nothing; at 0.5
        // the whole disguise and its items are drawn at half size.
        float bodyScale = state.scale;
        poseStack.scale(bodyScale, bodyScale, bodyScale);
        // Rotate the model 180deg so it faces the correct direction
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - state.bodyRot));

        // The tilt is interpolated from 0 toward targetXRot by swimAmount. For example, with
        // swimAmount 0.5, in water and xRot 20, the target is -110 and the tilt is -55 degrees;
        // out of water the target is -90 and the tilt is -45.
        if (state.swimAmount > 0.0F) {
            float targetXRot = state.isInWater ? -90.0F - state.xRot : -90.0F;
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(state.swimAmount, 0.0F, targetXRot)));
            // This extra shift applies only while the player is visually swimming, on top of the
            // tilt.
            if (state.isVisuallySwimming) {
                poseStack.translate(0.0F, -1.0F, 0.3F);
            }
        }

        // Flip the model upright and shift it so the feet sit at the entity origin.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        // The translate comes after the flip, so the negative y moves the model up about 1.5
        // units, times bodyScale, in the unflipped frame.
        poseStack.translate(0.0F, -1.501F, 0.0F);

        // Setup anim and submit
        model.setupAnim(state);
        // setupAnim must run first, because the bone rotations it sets from state are what get
        // submitted here and what translateToHand reads below.
        collector.submitModel(
                model,
                state,
                poseStack,
                model.renderType(texture),
                light,
                OverlayTexture.NO_OVERLAY,
                WHITE,
                null,
                0,
                null
        );

        // Items: same anchor pose as the model so each item lands at its hand bone.
        submitArmItem(model, state, avatarState.rightHandItemState, HumanoidArm.RIGHT,
                poseStack, collector, light, avatarState.outlineColor);
        // The right hand is submitted before the left, and each uses the mob state for bone
        // placement but the avatar state for the item and its outline.
        submitArmItem(model, state, avatarState.leftHandItemState, HumanoidArm.LEFT,
                poseStack, collector, light, avatarState.outlineColor);
        // The head item comes from avatarState directly, since the converted mob state carries no
        // head item.
        submitHeadItem(model, avatarState, poseStack, collector, light);

        // This matches the push at the top, so the caller's pose stack is returned unchanged.
        poseStack.popPose();
    }

    /**
     * Nothing is drawn when the head slot is empty. The cast below requires the model to implement
     * HeadedModel, or it throws ClassCastException.
     */
    private static void submitHeadItem(HumanoidModel<?> model,
                                       AvatarRenderState avatarState,
                                       PoseStack poseStack,
                                       SubmitNodeCollector collector,
                                       int light) {
        if (avatarState.headItem.isEmpty()) return;

        poseStack.pushPose();
        // Move to the head bone, then turn and scale the item so it sits upright on the head.
        ((HeadedModel) model).translateToHead(poseStack);
        // This raises the item a quarter unit above the head bone. The negative y and z scale,
        // together with the 180-degree turn, set the item's orientation at 0.625 size.
        poseStack.translate(0.0F, -0.25F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.scale(0.625F, -0.625F, -0.625F);
        avatarState.headItem.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, avatarState.outlineColor);
        poseStack.popPose();
    }

    /**
     * translateToHand reads the arm bones that setupAnim posed, so this must only be called after
     * setupAnim in renderBody.
     */
    private static void submitArmItem(HumanoidModel<?> model,
                                      HumanoidRenderState state,
                                      ItemStackRenderState item,
                                      HumanoidArm arm,
                                      PoseStack poseStack,
                                      SubmitNodeCollector collector,
                                      int light,
                                      int outlineColor) {
        if (item.isEmpty()) return;

        poseStack.pushPose();
        model.translateToHand(state, arm, poseStack);
        // Point the item out of the hand and nudge it toward the outer side of the arm.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        boolean left = arm == HumanoidArm.LEFT;
        // The side offset is one sixteenth of a unit: -0.0625 for the left arm and +0.0625 for the
        // right.
        poseStack.translate((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
        item.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, outlineColor);
        poseStack.popPose();
    }

    // ---- State conversions ----

    // Build a mob render state from the player's avatar state so the disguise model
    // follows the player's facing, walk animation, arm poses and swim/crouch state.
    private static ZombieRenderState toZombieState(AvatarRenderState avatarState) {
        ZombieRenderState z = new ZombieRenderState();
        copyBipedState(avatarState, z);
        // This is cleared so the disguise never takes the zombie model's aggressive pose, whatever
        // the player is doing.
        z.isAggressive = false;
        return z;
    }

    /**
     * Skeleton and piglin states get only the shared biped fields; any other field keeps the
     * default of a new state.
     */
    private static SkeletonRenderState toSkeletonState(AvatarRenderState avatarState) {
        SkeletonRenderState sk = new SkeletonRenderState();
        copyBipedState(avatarState, sk);
        return sk;
    }

    private static PiglinRenderState toPiglinState(AvatarRenderState avatarState) {
        PiglinRenderState pg = new PiglinRenderState();
        copyBipedState(avatarState, pg);
        return pg;
    }

    /**
     * These are plain field assignments, so item stacks and enum values are shared by reference
     * with the avatar state, not cloned.
     */
    private static void copyBipedState(AvatarRenderState src, HumanoidRenderState dst) {
        // Rotation/animation fields for walking and arm swings.
        dst.ageInTicks = src.ageInTicks;
        dst.yRot = src.yRot;
        dst.xRot = src.xRot;
        dst.bodyRot = src.bodyRot;
        dst.walkAnimationPos = src.walkAnimationPos;
        dst.walkAnimationSpeed = src.walkAnimationSpeed;
        dst.scale = src.scale;
        dst.ageScale = src.ageScale;
        // This is forced to false, so the disguise is always drawn as an adult even though
        // ageScale is copied.
        dst.isBaby = false;
        dst.attackTime = src.attackTime;
        dst.swingAnimationType = src.swingAnimationType;
        dst.mainArm = src.mainArm;
        dst.attackArm = src.attackArm;
        dst.rightArmPose = src.rightArmPose;
        dst.leftArmPose = src.leftArmPose;
        // These stacks feed only the model's own arm logic. The items actually drawn come from the
        // avatar's item render states in renderBody.
        dst.rightHandItemStack = src.rightHandItemStack;
        dst.leftHandItemStack = src.leftHandItemStack;
        // Body-pose fields, so swimming, crouching and fall-flying match the player.
        dst.swimAmount = src.swimAmount;
        dst.isCrouching = src.isCrouching;
        dst.isFallFlying = src.isFallFlying;
        dst.isVisuallySwimming = src.isVisuallySwimming;
        dst.isInWater = src.isInWater;
        dst.isPassenger = src.isPassenger;
        dst.isUsingItem = src.isUsingItem;
        dst.useItemHand = src.useItemHand;
    }
}
