package com.evrenor.zenamod.client.race;

import com.evrenor.zenamod.client.boat.ZenaBoatGate;
import com.evrenor.zenamod.client.feature.Feature;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Vue 3e personne verrouillée sur le bateau (raccourci par défaut : V) : la caméra suit le lacet
 * du bateau, lissé à 7×dt, et le zoom est raccourci quand un bloc se trouve derrière.
 */
public final class BoatCam {

    /**
     * The last BoatCamFeature constructed registers here. While it is null, the override depends
     * only on the key toggle and the boat gate.
     */
    private static Feature feature;

    private BoatCam() {}

    public static void setFeature(Feature f) { feature = f; }

    private static boolean enabled = false;
    private static float smoothedYaw;
    private static boolean smoothInit = false;
    private static long lastNanos = 0L;

    public static void toggle(Minecraft client) {
        enabled = !enabled;
        if (client.player != null) {
            client.player.sendOverlayMessage(Component.literal(
                enabled ? "§b⚑ Caméra bateau §aactivée §7(3e personne verrouillée sur le bateau)"
                        : "§b⚑ Caméra bateau §cdésactivée"));
            client.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.4f, enabled ? 1.6f : 1.0f);
        }
        // Makes the next smoothYaw call snap to the boat's yaw, so re-enabling does not swing from
        // a stale angle.
        smoothInit = false;
    }

    /** Coupe l'override. */
    public static void reset() { enabled = false; smoothInit = false; }

    /** Vrai si on doit overrider la caméra dans ce frame. */
    public static boolean shouldApply() {
        if (!enabled || !ZenaBoatGate.isAllowed()) return false;
        // Désactivée par le toggle de la feature.
        if (feature != null && !feature.isEnabled()) return false;
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getVehicle() instanceof AbstractBoat;
    }

    /** Lissage exponentiel du yaw du bateau ; renvoie la valeur lissée pour ce frame. */
    public static float smoothYaw(AbstractBoat boat, float partialTicks) {
        // Interpolates between the previous and current tick yaw, so the camera moves between
        // ticks as well.
        float target = Mth.rotLerp(partialTicks, boat.yRotO, boat.getYRot());
        long now = System.nanoTime();
        // On the first frame, or after a gap over 200 ms, dt falls back to 16 ms. Otherwise it is
        // capped at 100 ms, so a stall cannot jump the camera.
        float dt = (lastNanos == 0L || now - lastNanos > 200_000_000L) ? 0.016f
                : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        if (!smoothInit) { smoothedYaw = target; smoothInit = true; }
        // The inner wrap picks the short way round, e.g. 170° to -170° is +20°, not -340°. At 16
        // ms, 11.2% of the gap is closed each frame.
        smoothedYaw = Mth.wrapDegrees(smoothedYaw + Mth.wrapDegrees(target - smoothedYaw) * Math.min(1f, dt * 7f));
        return smoothedYaw;
    }

    /** Distance de zoom 3e personne, raycast derrière pour ne pas clipper les murs. */
    public static float clipZoom(AbstractBoat boat, Vec3 anchor, float yaw, float pitch, float max) {
        // Points from the anchor toward the back of the camera, where the camera sits.
        Vec3 back = Vec3.directionFromRotation(pitch, yaw).scale(-1.0D);
        try {
            HitResult hit = boat.level().clip(new ClipContext(anchor, anchor.add(back.scale(max)),
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, boat));
            if (hit.getType() == HitResult.Type.MISS) return max;
            // Keeps the camera 0.3 blocks in front of the hit and never closer than 0.75. For
            // example, a hit 4.0 blocks away gives 3.7.
            return (float) Math.max(0.75D, hit.getLocation().distanceTo(anchor) - 0.3D);
        } catch (Exception e) {
            // Any failure in the raycast keeps the full zoom.
            return max;
        }
    }
}
