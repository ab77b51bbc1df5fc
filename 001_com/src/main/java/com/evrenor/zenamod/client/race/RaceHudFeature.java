/*
 * Draws the in-race HUD from ZenaRaceClient state: a centered timer with lap, checkpoint,
 * position, delta and flash lines, a bottom-left speedometer, and a top-right minimap fitted to
 * the checkpoint bounds. render bails out unless the race HUD is showing, the web overlay is
 * inactive and a player exists, then draws the three parts in turn. The speedometer carries a
 * smoothed speed and its last frame time across frames, and the minimap reuses a boat list
 * rescanned at most every 250 ms. tick only drives RaceHudWeb.
 */
package com.evrenor.zenamod.client.race;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * HUD en course : chronomètre, compteur de vitesse et minimap du tracé (checkpoints + pads + ton
 * bateau + autres bateaux avec passager) reconstruite depuis les checkpoints. Quand l'overlay web
 * ({@link RaceHudWeb}) est actif, ce HUD local n'est pas dessiné.
 */
public class RaceHudFeature extends Feature {

    /**
     * Side of the square minimap in GUI pixels; MAP_MARGIN is kept clear on each side, leaving 96
     * - 2 × 7 = 82 pixels for the track.
     */
    private static final int MAP_SIZE = 96;
    private static final int MAP_MARGIN = 7;

    /**
     * Carried between frames by renderSpeed; a zero time marks the first frame.
     */
    private double smoothedKmh = 0.0D;
    private long lastSpeedNanos = 0L;
    /**
     * Result of the last boat scan, redrawn on every frame until the next scan replaces it.
     */
    private List<Entity> otherBoats = Collections.emptyList();
    private long lastBoatScanMs = 0L;

    public RaceHudFeature(GameState gameState, ZenaConfig config) {
        super("race_hud", "HUD Course (chrono + minimap)", gameState, config);
    }

    /**
     * Runs on every client tick, even while render skips the local HUD.
     */
    @Override
    public void tick(Minecraft client) {
        // Fait avancer l'overlay web à chaque tick client.
        RaceHudWeb.tick(client);
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (!ZenaRaceClient.isShowing()) return;
        // Overlay web actif : rien à tracer ici.
        if (RaceHudWeb.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        Font font = mc.font;
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        renderChrono(ctx, font, sw);
        renderSpeed(ctx, font, sh, player);
        renderMinimap(ctx, mc, player, sw);
    }

    private void renderChrono(GuiGraphicsExtractor ctx, Font font, int sw) {
        String time = ZenaRaceClient.formatMs(ZenaRaceClient.displayMs());
        boolean frozen = ZenaRaceClient.isFrozen();
        int cx = sw / 2;
        int tw = font.width(time);
        float scale = 1.6f;
        // Panel width follows the scaled text plus padding, e.g. a 40-pixel time gives 40 × 1.6 +
        // 20 = 84.
        int panelW = (int) (tw * scale) + 20;
        int panelH = 30;
        NeonUI.drawPanel(ctx, cx - panelW / 2, 4, panelW, panelH, config,
                frozen ? 0xF59E0B : NeonUI.accent1(config) & 0xFFFFFF);
        ctx.pose().pushMatrix();
        ctx.pose().translate(cx, 9f);
        ctx.pose().scale(scale, scale);
        // After translating to the screen centre and scaling, drawing at minus half the unscaled
        // width centres the text.
        NeonUI.drawGlowText(ctx, font, time, -tw / 2, 0, frozen ? 0xFFF59E0B : 0xFFFFFFFF);
        ctx.pose().popMatrix();

        String mode = ZenaRaceClient.getMode();
        int y = 38;
        String info;
        // The lap part appears only once the lap is above zero, and the best lap only when it is
        // not negative.
        if ("freerun".equals(mode)) {
            long best = ZenaRaceClient.getBestLapMs();
            info = "∞ " + ZenaRaceClient.getCircuitName()
                + (ZenaRaceClient.getLap() > 0 ? "  •  Tour " + ZenaRaceClient.getLap() : "")
                + (best >= 0 ? "  •  Best " + ZenaRaceClient.formatMs(best) : "")
                + "  •  CP " + ZenaRaceClient.getCp() + "/" + ZenaRaceClient.getCpTotal();
            // Until the lap starts (not running and not frozen), the whole line is replaced by a
            // prompt to cross the line.
            if (!ZenaRaceClient.isRunning() && !frozen)
                info = "∞ " + ZenaRaceClient.getCircuitName() + "  •  passe la ligne pour lancer le tour";
        } else {
            // Position is appended only in "race" mode with a total above zero, and the time-trial
            // tag only in "tt" mode.
            info = "Tour " + ZenaRaceClient.getLap() + "/" + ZenaRaceClient.getLaps()
                + "  •  CP " + ZenaRaceClient.getCp() + "/" + ZenaRaceClient.getCpTotal()
                + ("race".equals(mode) && ZenaRaceClient.getTotal() > 0
                    ? "  •  P" + ZenaRaceClient.getPos() + "/" + ZenaRaceClient.getTotal() : "")
                + ("tt".equals(mode) ? "  •  ⏱ Contre-la-montre" : "");
        }
        NeonUI.drawCenteredGlowText(ctx, font, info, cx, y, 0xFFA0A0AB);
        y += 12;

        // Delta (rouge = en retard, vert = en avance).
        String delta = ZenaRaceClient.getDeltaText();
        if (delta != null) {
            int color = ZenaRaceClient.isDeltaGood() ? 0x2ECC71 : 0xFF5E5E;
            ctx.pose().pushMatrix();
            ctx.pose().translate(cx, y);
            ctx.pose().scale(1.3f, 1.3f);
            NeonUI.drawCenteredGlowText(ctx, font, delta, 0, 0, 0xFF000000 | color);
            ctx.pose().popMatrix();
            // The flash line therefore sits at y 50 without a delta and at y 64 with one.
            y += 14;
        }

        String flash = ZenaRaceClient.getFlashText();
        if (flash != null)
            NeonUI.drawCenteredGlowText(ctx, font, flash, cx, y, 0xFFF59E0B);
    }

    private void renderSpeed(GuiGraphicsExtractor ctx, Font font, int sh, LocalPlayer player) {
        double kmh = 0;
        if (player.getVehicle() instanceof AbstractBoat boat) {
            Vec3 v = boat.getDeltaMovement();
            // Horizontal movement per tick times 20 ticks per second gives blocks per second, and
            // times 3.6 gives km/h: 0.5 blocks per tick reads 36 km/h. Vertical motion is ignored,
            // and off a boat the target is 0.
            kmh = Math.sqrt(v.x * v.x + v.z * v.z) * 20.0 * 3.6;
        }
        // Lissage exponentiel du compteur : la vitesse brute oscille à cause du bobbing/rebonds,
        // on l'adoucit pour qu'elle soit lisible.
        long now = System.nanoTime();
        // The first frame assumes 16 ms, and gaps are capped at 0.1 s so the blend factor never
        // exceeds 1.
        float dt = lastSpeedNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastSpeedNanos) / 1_000_000_000f);
        lastSpeedNanos = now;
        // The blend factor is dt × 10, so at about 60 fps each frame closes roughly a sixth of the
        // gap to the raw speed.
        smoothedKmh += (kmh - smoothedKmh) * Math.min(1.0, dt * 10.0);

        // Panneau en bas-gauche avec barre de vitesse colorée (vert < 36, orange < 57.6, rouge sinon).
        int x = 8;
        int y = sh - 44;
        int w = 92;
        NeonUI.drawPanel(ctx, x, y, w, 38, config);
        String num = String.valueOf((int) Math.round(smoothedKmh));
        ctx.pose().pushMatrix();
        ctx.pose().translate(x + 10, y + 6);
        ctx.pose().scale(2.0f, 2.0f);
        NeonUI.drawGlowText(ctx, font, num, 0, 0, 0xFFFFFFFF);
        ctx.pose().popMatrix();
        NeonUI.drawGlowText(ctx, font, "km/h", x + 14 + font.width(num) * 2, y + 15, 0xFFA0A0AB);
        // The bar fills at 72 km/h, so the colour thresholds at 0.5 and 0.8 of the bar fall at 36
        // and 57.6 km/h.
        float pct = (float) Math.min(1.0, smoothedKmh / 72.0);
        int col = pct < 0.5f ? 0x2ECC71 : pct < 0.8f ? 0xF59E0B : 0xFF5E5E;
        NeonUI.drawProgressBar(ctx, x + 8, y + 29, w - 16, 4, pct, 0xFF000000 | col, 0xFF3B3B46);
    }

    private void renderMinimap(GuiGraphicsExtractor ctx, Minecraft mc, LocalPlayer player, int sw) {
        double[][] cps = ZenaRaceClient.getCps();
        // Needs at least two checkpoints; only indices 0 and 2 of each checkpoint are mapped, as x
        // and z.
        if (cps == null || cps.length < 2) return;
        int mapX = sw - MAP_SIZE - 6;
        int mapY = 6;
        NeonUI.drawPanel(ctx, mapX, mapY, MAP_SIZE, MAP_SIZE, config);

        // Bornes du tracé puis échelle-offset pour centrer (préserve le ratio d'aspect).
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (double[] c : cps) {
            minX = Math.min(minX, c[0]); maxX = Math.max(maxX, c[0]);
            minZ = Math.min(minZ, c[2]); maxZ = Math.max(maxZ, c[2]);
        }
        // Spans are floored at 1 so a track collapsed on one axis doesn't divide by zero.
        double spanX = Math.max(maxX - minX, 1.0), spanZ = Math.max(maxZ - minZ, 1.0);
        int inner = MAP_SIZE - 2 * MAP_MARGIN;
        // One scale for both axes keeps the aspect ratio, and the shorter axis is centred: a track
        // 164 × 82 blocks gives s = 0.5, filling the width, and its 41-pixel height is pushed down
        // 20.5 pixels.
        double s = Math.min(inner / spanX, inner / spanZ);
        double offX = mapX + MAP_MARGIN + (inner - spanX * s) / 2.0 - minX * s;
        double offZ = mapY + MAP_MARGIN + (inner - spanZ * s) / 2.0 - minZ * s;

        // Tracé : polyligne en pixels (rasterisation simple segment par segment).
        int trackColor = NeonUI.withAlpha(NeonUI.accent1(config) & 0xFFFFFF, 0x66);
        for (int i = 0; i < cps.length; i++) {
            // The index wraps so the last checkpoint connects back to the first, closing the loop.
            double[] a = cps[i], b = cps[(i + 1) % cps.length];
            double ax = a[0] * s + offX, az = a[2] * s + offZ;
            double bx = b[0] * s + offX, bz = b[2] * s + offZ;
            // About one dot every 3 pixels of segment length, with at least both endpoints drawn.
            int steps = Math.max(1, (int) (Math.hypot(bx - ax, bz - az) / 3.0));
            for (int k = 0; k <= steps; k++) {
                int px = (int) (ax + (bx - ax) * k / steps);
                int pz = (int) (az + (bz - az) * k / steps);
                ctx.fill(px, pz, px + 1, pz + 1, trackColor);
            }
        }
        // Pads en ambre.
        double[][] pads = ZenaRaceClient.getPads();
        if (pads != null) for (double[] p : pads) {
            // Pads are read as x, z pairs at indices 0 and 1, unlike checkpoints, which keep z at
            // index 2.
            int px = (int) (p[0] * s + offX), pz = (int) (p[1] * s + offZ);
            ctx.fill(px - 1, pz - 1, px + 1, pz + 1, 0xFFF59E0B);
        }
        // Départ (ambre) + prochain checkpoint à viser (accent qui pulse).
        int startX = (int) (cps[0][0] * s + offX), startZ = (int) (cps[0][2] * s + offZ);
        ctx.fill(startX - 2, startZ - 2, startX + 2, startZ + 2, 0xFFF59E0B);
        // The modulo turns the passed-checkpoint count into the next target, e.g. 5 of 5 wraps to
        // index 0, the start; max(1, …) guards a zero total. The target is drawn only within the
        // checkpoint array and while a race is active.
        int nextIdx = ZenaRaceClient.getCp() % Math.max(1, ZenaRaceClient.getCpTotal());
        if (nextIdx >= 0 && nextIdx < cps.length && ZenaRaceClient.isRaceActive()) {
            // Switches every 400 ms between the full accent and the accent at alpha 0x99.
            boolean pulse = (System.currentTimeMillis() / 400) % 2 == 0;
            int cpx = (int) (cps[nextIdx][0] * s + offX), cpz = (int) (cps[nextIdx][2] * s + offZ);
            int c = pulse ? NeonUI.accent1(config) : NeonUI.withAlpha(NeonUI.accent1(config) & 0xFFFFFF, 0x99);
            ctx.fill(cpx - 2, cpz - 2, cpx + 2, cpz + 2, c);
        }

        // Autres bateaux avec passager (scan client throttlé ~4 Hz).
        scanBoats(mc, player, minX, maxX, minZ, maxZ);
        for (Entity boat : otherBoats) {
            // Cached entities can die between scans, hence the alive check.
            if (!boat.isAlive()) continue;
            int px = (int) (boat.getX() * s + offX), pz = (int) (boat.getZ() * s + offZ);
            // Other boats outside the panel are skipped, while the player's own marker is clamped
            // to stay 2 pixels inside it.
            if (px > mapX && px < mapX + MAP_SIZE && pz > mapY && pz < mapY + MAP_SIZE)
                ctx.fill(px - 1, pz - 1, px + 1, pz + 1, 0xFFFFFFFF);
        }

        // Toi (accent) + petit point d'orientation calculé à partir du yaw.
        Entity me = player.getVehicle() instanceof AbstractBoat b ? b : player;
        int px = (int) (me.getX() * s + offX), pz = (int) (me.getZ() * s + offZ);
        px = Mth.clamp(px, mapX + 2, mapX + MAP_SIZE - 2);
        pz = Mth.clamp(pz, mapY + 2, mapY + MAP_SIZE - 2);
        int accent = NeonUI.accent1(config);
        ctx.fill(px - 1, pz - 1, px + 2, pz + 2, accent);
        double yawRad = Math.toRadians(me.getYRot());
        // The heading dot sits three pixels along (-sin, cos) of the yaw, so yaw 0 puts it
        // straight below the marker.
        int hx = px + (int) Math.round(-Math.sin(yawRad) * 3);
        int hz = pz + (int) Math.round(Math.cos(yawRad) * 3);
        ctx.fill(hx, hz, hx + 1, hz + 1, accent);
    }

    private void scanBoats(Minecraft mc, LocalPlayer player, double minX, double maxX, double minZ, double maxZ) {
        long now = System.currentTimeMillis();
        // Rescans only when 250 ms have passed and a level exists; otherwise the previous list
        // stays.
        if (now - lastBoatScanMs < 250 || mc.level == null) return;
        lastBoatScanMs = now;
        Entity own = player.getVehicle();
        // Track bounds padded by 24 blocks horizontally over the full world height; the player's
        // own vehicle is excluded and only boats carrying a passenger are kept.
        AABB box = new AABB(minX - 24, mc.level.getMinY(), minZ - 24, maxX + 24, mc.level.getMaxY(), maxZ + 24);
        otherBoats = mc.level.getEntities(own, box,
                e -> e instanceof AbstractBoat && !e.getPassengers().isEmpty());
    }
}
