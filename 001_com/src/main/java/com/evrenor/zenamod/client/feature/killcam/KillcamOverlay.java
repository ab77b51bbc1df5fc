/*
 * Draws a card near the bottom of the screen about the latest death: killer name and role, weapon,
 * distance, kill count, killer health, damage dealt and assists, plus an arrow turning toward the
 * killer's stored position. show() puts a Data record in one static volatile slot, and render()
 * reads that slot into a local once per call. The card slides up over its first 220 ms and stays
 * opaque until 6 s after receivedAt. It then fades for 600 ms, after which render() empties the
 * slot; onReset() also empties it.
 */
package com.evrenor.zenamod.client.feature.killcam;

import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.client.ui.SkinCache;
import com.evrenor.zenamod.compat.ZenCompat;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Killcam passif : carte néon dessinée en bas d'écran qui indique qui
 * t'a tué et comment. Une flèche pivote vers le tueur.
 * Visible 6 s, puis fade.
 */
public class KillcamOverlay extends Feature {

    /**
     * receivedAt must come from System.currentTimeMillis(), because render() measures age against
     * that clock; the full lifetime is DISPLAY_MS + FADE_MS = 6600 ms.
     */
    private static final long DISPLAY_MS = 6000L;
    private static final long FADE_MS = 600L;
    /** Slide d'entrée : un court ease-out à l'apparition de la carte. */
    private static final long SLIDE_MS = 220L;
    /**
     * Lower bound of the width clamp; the upper bound is screen width minus 20 but never below
     * this, so on a screen narrower than 256 the card is wider than the space left.
     */
    private static final int MIN_CARD_W = 236;
    private static final int CARD_H = 62;
    private static final int HEAD = 32;
    /** Zone droite réservée à la flèche de direction. */
    private static final int ARROW_COL = 44;
    private static final int PURPLE = 0xA855F7;

    /**
     * role 1, 2 and 3 map to zombie, king and first zombie, and any other value means human; a
     * negative distance prints "?"; health and damage are in half-hearts and are halved for
     * display. killerName, weapon and assists are dereferenced in render() and must be non-null;
     * ky is not read.
     */
    public record Data(String killerName, String skinName, int role, String weapon,
                       float distance, float killerHealth, float killerMaxHealth,
                       float damageDealt, int killerKills,
                       List<String> assists, double kx, double ky, double kz, long receivedAt) {}

    /**
     * One slot only: a new show() replaces the current card at once, and its timing restarts from
     * the new receivedAt.
     */
    private static volatile Data current;

    public KillcamOverlay(GameState gameState, ZenaConfig config) {
        super("killcam", "Killcam", gameState, config);
    }

    /** Affiche la carte pour une nouvelle mort. */
    public static void show(Data data) {
        current = data;
        if (data.skinName() != null && !data.skinName().isEmpty()) {
            // Requests the head texture early so it has a chance to be ready when render() asks
            // for the same name again.
            SkinCache.getHeadTexture(data.skinName()); // préchauffe la tête du tueur
        }
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        // Local copy, so a show() arriving mid-draw cannot mix two records.
        Data d = current;
        if (d == null) return;
        long age = System.currentTimeMillis() - d.receivedAt();
        // Expiry is detected only here, so the slot is emptied on the first render call after 6600
        // ms.
        if (age > DISPLAY_MS + FADE_MS) { current = null; return; }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Returns without clearing; age keeps growing, and the card may already be expired when a
        // player exists again.
        if (player == null) return;
        if (ZenCompat.screen(mc) instanceof InterfaceEditScreen) return;

        // Fade de sortie + slide d'entrée (ease-out).
        float alpha = age > DISPLAY_MS ? 1f - (age - DISPLAY_MS) / (float) FADE_MS : 1f;
        // Example: age 6300 gives 1 - 300/600 = 0.5; the last ~12 ms of the fade (alpha ≤ 0.02)
        // draw nothing.
        if (alpha <= 0.02f) return;
        float slide = Math.min(1f, age / (float) SLIDE_MS);
        // Quadratic ease-out: age 110 gives slide 0.5, then 1 - 0.25 = 0.75; from 220 ms on it
        // stays 1.
        slide = 1f - (1f - slide) * (1f - slide); // ease-out (rapide puis se pose)

        Font font = mc.font;
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        // ── Contenu ──────────────────────────────────────────────────────────
        String prefix = "TUÉ PAR ";
        String roleTag = roleName(d.role());
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale.
        String distStr = d.distance() >= 0 ? String.format(Locale.ROOT, "%.1f m", d.distance()) : "?";
        String weapon = d.weapon().isEmpty() ? "?" : d.weapon();
        String line2 = "⚔ " + weapon + "  ·  " + distStr + "  ·  " + d.killerKills()
                + (d.killerKills() > 1 ? " kills" : " kill");

        // Vie du tueur au moment de la mort (demi-cœurs MC → cœurs, sur la PV max).
        float maxHp = Math.max(1f, d.killerMaxHealth());
        // maxHp is floored at 1 so the division never hits zero; hpPct is clamped to 0..1, e.g.
        // 14/20 = 0.7.
        float hpCur = d.killerHealth(), hpPct = Mth.clamp(hpCur / maxHp, 0f, 1f);
        // With 14 and 20 this prints "❤ 7.0/10".
        String hpText = String.format(Locale.ROOT, "❤ %.1f/%.0f", hpCur / 2f, maxHp / 2f);
        StringBuilder dmgText = new StringBuilder(String.format(Locale.ROOT, "Tu lui as infligé %.1f ❤", d.damageDealt() / 2f));
        if (!d.assists().isEmpty()) dmgText.append("  ·  Assist : ").append(String.join(", ", d.assists()));

        // Matches the layout drawn below: prefix, name, a 5 px gap, then the role tag.
        int line1W = font.width(prefix) + font.width(d.killerName()) + 5 + font.width(roleTag);
        int textW = Math.max(line1W, Math.max(font.width(line2),
                Math.max(font.width(hpText) + 70, font.width(dmgText.toString()))));
        // Left pad 7 + head 32 + gap 8 + text + gap 8 + arrow column 44; textW 150 gives 249.
        int contentW = 7 + HEAD + 8 + textW + 8 + ARROW_COL;
        int w = Mth.clamp(contentW, MIN_CARD_W, Math.max(MIN_CARD_W, sw - 20));
        // Relative to x; the clipped text lines and the health bar end 6 px before the arrow
        // column.
        int textRight = w - ARROW_COL - 6; // le texte/la barre ne dépassent pas
        int x = (sw - w) / 2;
        // Resting top is 124 px above the screen bottom; at age 0 it sits 24 px lower and rises as
        // slide reaches 1.
        int y = sh - CARD_H - 62 + (int) ((1f - slide) * 24); // slide-up + marge « dock »
        int roleColor = roleColor(d.role());
        int a = (int) (alpha * 255);

        // fond + bord + liseré d'accent + séparateur de la zone-flèche
        ctx.fill(x, y, x + w, y + CARD_H, NeonUI.withAlpha(NeonUI.bgPanel(config) & 0xFFFFFF, (int) (184 * alpha)));
        NeonUI.strokeRect(ctx, x, y, w, CARD_H, NeonUI.withAlpha(NeonUI.BORDER, a));
        // A 2 px top stripe in the role colour.
        ctx.fill(x, y, x + w, y + 2, NeonUI.withAlpha(roleColor, a));
        // Vertical divider in front of the arrow column, at 8% of the current alpha.
        ctx.fill(x + w - ARROW_COL, y + 8, x + w - ARROW_COL + 1, y + CARD_H - 6,
                NeonUI.withAlpha(0xFFFFFF, (int) (a * 0.08f)));

        // tête du tueur (skin) ou initiale de fallback
        int hx = x + 7, hy = y + 11;
        Identifier head = d.skinName() == null || d.skinName().isEmpty() ? null : SkinCache.getHeadTexture(d.skinName());
        // The texture is used only while alpha is above 0.9, i.e. until about 60 ms into the fade;
        // after that, or when no texture is returned, a role-tinted square with the initial is
        // drawn.
        if (head != null && alpha > 0.9f) {
            ctx.blit(head, hx, hy, hx + HEAD, hy + HEAD, 0f, 1f, 0f, 1f);
        } else {
            ctx.fill(hx, hy, hx + HEAD, hy + HEAD, NeonUI.withAlpha(roleColor, (int) (85 * alpha)));
            // An empty name shows "?" instead of an initial.
            String ini = d.killerName().isEmpty() ? "?" : d.killerName().substring(0, 1).toUpperCase(Locale.ROOT);
            ctx.text(font, ini, hx + HEAD / 2 - font.width(ini) / 2, hy + HEAD / 2 - 4, NeonUI.withAlpha(0xFFFFFF, a), true);
        }
        NeonUI.strokeRect(ctx, hx - 1, hy - 1, HEAD + 2, HEAD + 2, NeonUI.withAlpha(roleColor, a));

        // textes + barre de vie (tout clippé à textRight pour ne jamais dépasser)
        int tx = x + 7 + HEAD + 8;
        int ty = y + 7;
        int maxTextW = (x + textRight) - tx;
        ctx.text(font, prefix, tx, ty, NeonUI.withAlpha(NeonUI.accent2(config) & 0xFFFFFF, a), true);
        int px = tx + font.width(prefix);
        ctx.text(font, d.killerName(), px, ty, NeonUI.withAlpha(0xFFFFFF, a), true);
        ctx.text(font, roleTag, px + font.width(d.killerName()) + 5, ty, NeonUI.withAlpha(roleColor, a), true);
        ctx.text(font, font.plainSubstrByWidth(line2, maxTextW), tx, ty + 12, NeonUI.withAlpha(NeonUI.TEXT_SECONDARY, a), true);

        // ── vie du tueur (+ barre bornée à textRight) ───────────────────────────
        int hpCol = hpPct > 0.6f ? 0x2ECC71 : hpPct > 0.3f ? 0xF59E0B : 0xFF5E5E;
        // Colour by health share: above 60% green, above 30% amber, otherwise red.
        ctx.text(font, hpText, tx, ty + 24, NeonUI.withAlpha(hpCol, a), true);
        int bx = tx + font.width(hpText) + 6, bw = (x + textRight) - bx;
        // The bar takes whatever width is left after the health text and is skipped when 20 px or
        // less.
        if (bw > 20) {
            ctx.fill(bx, ty + 26, bx + bw, ty + 30, NeonUI.withAlpha(NeonUI.BORDER, a));
            // Fill width is truncated: bw 100 at 0.7 gives 70 px.
            ctx.fill(bx, ty + 26, bx + (int) (bw * hpPct), ty + 30, NeonUI.withAlpha(hpCol, a));
        }

        // ── dégâts infligés + assists (clippés) ──────────────────────────────────
        ctx.text(font, font.plainSubstrByWidth(dmgText.toString(), maxTextW), tx, ty + 36, NeonUI.withAlpha(NeonUI.TEXT_MUTED, a), true);

        // flèche de direction vers le tueur (zone droite)
        renderArrow(ctx, font, player, d, x + w - ARROW_COL / 2, y + CARD_H / 2 - 5, roleColor, a,
                tickCounter.getGameTimeDeltaPartialTick(true));
    }

    /** Flèche pivotée vers le tueur (0 = devant) + distance horizontale. */
    private void renderArrow(GuiGraphicsExtractor ctx, Font font, LocalPlayer player, Data d,
                             int cx, int cy, int color, int a, float partial) {
        // Interpolates between the previous and current tick positions so the arrow turns smoothly
        // between ticks.
        double px = Mth.lerp(partial, player.xo, player.getX());
        double pz = Mth.lerp(partial, player.zo, player.getZ());
        double dx = d.kx() - px, dz = d.kz() - pz;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Within half a block horizontally, neither arrow nor distance is drawn.
        if (horiz < 0.5) return; // au contact : pas de flèche utile

        // Converts the offset into a yaw in Minecraft's convention, where 0 faces +Z; dx = -1, dz
        // = 0 gives atan2(1, 0) = 90°. Subtracting the player's yaw and wrapping to ±180 makes 0
        // mean straight ahead, pointing up.
        double absYaw = Math.toDegrees(Math.atan2(-dx, dz));
        float relRad = (float) Math.toRadians(Mth.wrapDegrees(absYaw - player.getViewYRot(partial)));

        // Push and pop confine the translation and rotation to the arrow shapes.
        ctx.pose().pushMatrix();
        ctx.pose().translate(cx, cy);
        ctx.pose().rotate(relRad);
        int c = NeonUI.withAlpha(color, a);
        // Row r spans x from -r to r+1 at y = -9 + r, so the tip is 1 px wide at y -9 and the base
        // 13 px wide at y -3.
        for (int row = 0; row < 7; row++) ctx.fill(-row, -9 + row, row + 1, -8 + row, c); // pointe vers -Y
        ctx.fill(-1, -2, 2, 8, c); // hampe
        ctx.pose().popMatrix();

        String distText = String.format(Locale.ROOT, "%.0fm", horiz);
        ctx.text(font, distText, cx - font.width(distText) / 2, cy + 13, NeonUI.withAlpha(NeonUI.TEXT_SECONDARY, a), true);
    }

    /**
     * Config colours have their alpha byte masked off so withAlpha can apply the fade's alpha.
     */
    private int roleColor(int role) {
        return switch (role) {
            case 1 -> NeonUI.accent2(config) & 0xFFFFFF;                      // zombie
            case 2 -> 0xF59E0B;                                               // roi (or)
            case 3 -> PURPLE;
            default -> NeonUI.accent1(config) & 0xFFFFFF;                     // humain
        };
    }

    /**
     * Uses the same role codes as roleColor.
     */
    private static String roleName(int role) {
        return switch (role) {
            case 1 -> PlayerRole.ZOMBIE.displayName;
            case 2 -> PlayerRole.ROI.displayName;
            case 3 -> PlayerRole.PREMIER_ZOMBIE.displayName;
            default -> PlayerRole.HUMAIN.displayName;
        };
    }

    @Override
    public void onReset() {
        current = null;
    }
}
