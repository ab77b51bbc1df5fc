/*
 * Draws a full-screen recap of a finished game from a GameStats snapshot: a win banner, three info
 * cards, four stat cards, optional scenario pills and a close button. These are stacked downward
 * from a running y offset. init stamps the open time, which getOpenProgress turns into a 200 ms
 * eased slide and fade. Each render pass also stores the close button bounds that mouseClicked
 * tests, so clicks land where the button was last drawn. Escape also closes the screen, and the
 * screen does not pause the game.
 */
package com.evrenor.zenamod.client.feature.recap;

import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.compat.ZenDraw;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * RecapScreen — affiche un récapitulatif de la partie terminée.
 *
 * Déclenché automatiquement 3 secondes après la détection de la phase FINISH.
 * Animation d'ouverture : slide up + fade (200ms).
 */
public class RecapScreen extends Screen {

    /**
     * Plain 0xRRGGBB values with no alpha byte; most uses wrap them in NeonUI.withAlpha to set the
     * opacity.
     */
    private static final int COLOR_GOLD = 0xF59E0B;
    private static final int COLOR_LIME = 0x2ECC71;
    private static final int COLOR_RED = 0xFF5E5E;
    private static final int COLOR_CYAN = 0x00DDFF;
    private static final int COLOR_LABEL = 0xA0A0AB;
    private static final int COLOR_DIM = 0x6E6E78;
    private static final int COLOR_WHITE = 0xFFFFFF;

    /**
     * Every section is centred on this width, and the card widths are split from it.
     */
    private static final int PANEL_WIDTH = 380;

    private final GameStats stats;

    /**
     * Set in init and read on every frame by getOpenProgress.
     */
    private long openTimeMs;

    /**
     * Rewritten on every render, so mouseClicked always tests the position the button was last
     * drawn at.
     */
    private int closeBtnX, closeBtnY, closeBtnW, closeBtnH;

    public RecapScreen(GameStats stats) {
        super(Component.literal("Récap - ZenaMod"));
        this.stats = stats;
    }

    /**
     * The config is fetched on each call rather than stored, so drawing uses whatever config the
     * common instance holds at that moment.
     */
    private ZenaConfig config() {
        return ZenamodCommon.getInstance().getConfig();
    }

    /**
     * t runs linearly from 0 to 1 over 200 ms and is clamped at 1. The cubic ease-out 1-(1-t)^3
     * moves fast early and then settles. For example, 100 ms gives t=0.5 and inv=0.5, so the
     * progress is 1-0.125=0.875.
     */
    private float getOpenProgress() {
        float t = Math.min(1.0f, (System.currentTimeMillis() - openTimeMs) / 200.0f);
        // Ease-out cubique
        float inv = 1.0f - t;
        return 1.0f - inv * inv * inv;
    }

    @Override
    protected void init() {
        // Restarting the clock here replays the slide and fade each time init runs.
        openTimeMs = System.currentTimeMillis();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ZenaConfig cfg = config();
        int accent1 = NeonUI.accent1(cfg);
        int accent2 = NeonUI.accent2(cfg);

        float progress = getOpenProgress();
        // The panel starts 20 px low and slides up to 0; at progress 0.875 the offset is (int)2.5
        // = 2.
        int slideOffset = (int) ((1.0f - progress) * 20);
        // fade du fond : alpha 0→192
        // At progress 0.875 the alpha is 168.
        int overlayAlpha = (int) (0xC0 * progress);
        ctx.fill(0, 0, this.width, this.height, NeonUI.withAlpha(cfg.getThemeBgBase(), overlayAlpha));
        // Everything drawn after this push is shifted by slideOffset, but the background fill
        // above is not; the matching pop ends the method.
        ctx.pose().pushMatrix();
        ctx.pose().translate(0, slideOffset);

        int centerX = this.width / 2;
        int panelX = centerX - PANEL_WIDTH / 2;
        int y = 14;

        // ── Bannière de victoire ──────────────────────────────
        boolean humanWin = "Humain".equals(stats.winningTeam);
        // The mask strips the accent's alpha byte so that withAlpha can set a fresh one.
        int winColor = humanWin ? (accent1 & 0xFFFFFF) : (accent2 & 0xFFFFFF);
        String winText = humanWin ? "VICTOIRE HUMAINE" : "VICTOIRE ZOMBIE";
        String winEmoji = humanWin ? "⚔" : "💀";

        int bannerH = 34;
        NeonUI.drawPanel(ctx, panelX, y, PANEL_WIDTH, bannerH, cfg, NeonUI.withAlpha(winColor, 255));
        NeonUI.drawAccentBarTop(ctx, panelX, y, PANEL_WIDTH, NeonUI.withAlpha(winColor, 255));
        // A faint tint at alpha 24 fills the banner inside its 1 px border.
        ctx.fill(panelX + 1, y + 1, panelX + PANEL_WIDTH - 1, y + bannerH - 1, NeonUI.withAlpha(winColor, 24));

        NeonUI.drawCenteredGlowText(ctx, font,
                winEmoji + " " + winText + " " + winEmoji, centerX, y + 8, winColor);

        String subtitle = "RÉCAP DE PARTIE";
        ZenDraw.shadow(ctx, font, subtitle,
                centerX - font.width(subtitle) / 2, y + 22, NeonUI.withAlpha(COLOR_DIM, 204));

        y += bannerH + 6;

        // ── Infos de partie (3 cartes) ────────────────────────
        int infoCardW = (PANEL_WIDTH - 12) / 3;
        int infoCardH = 36;
        int roleColor = stats.role.color;

        // A null or empty map name shows a dash.
        String mapDisplay = (stats.mapName != null && !stats.mapName.isEmpty()) ? stats.mapName : "—";
        // Seconds become m:ss; for example, 125 gives 2:05. Zero or negative durations show a
        // dash.
        String duration = stats.gameDurationSeconds > 0
                ? String.format("%d:%02d", stats.gameDurationSeconds / 60, stats.gameDurationSeconds % 60)
                : "—";

        drawInfoCard(ctx, panelX, y, infoCardW, infoCardH,
                "🗺", "Map", mapDisplay, COLOR_CYAN, cfg);
        drawInfoCard(ctx, panelX + infoCardW + 6, y, infoCardW, infoCardH,
                "🛡", "Rôle", stats.role.displayName, roleColor, cfg);
        drawInfoCard(ctx, panelX + (infoCardW + 6) * 2, y, infoCardW, infoCardH,
                "⏱", "Durée", duration, COLOR_DIM, cfg);

        y += infoCardH + 8;

        // ── Stats de la partie ────────────────────────────────
        int statCardW = (PANEL_WIDTH - 8) / 2;
        int statCardH = 44;

        drawStatCard(ctx, panelX, y, statCardW, statCardH,
                "⚔", "Kills", String.valueOf(stats.kills), COLOR_LIME, cfg);
        drawStatCard(ctx, panelX + statCardW + 8, y, statCardW, statCardH,
                "💀", "Morts", String.valueOf(stats.deaths), COLOR_RED, cfg);

        y += statCardH + 6;

        drawStatCard(ctx, panelX, y, statCardW, statCardH,
                "🤝", "Assists", String.valueOf(stats.assists), COLOR_CYAN, cfg);

        // Locale.US keeps a dot as the decimal separator whatever the system locale; 12.5 gives
        // 12.50.
        String pointsText = String.format(Locale.US, "%.2f", stats.pointsEarned);
        drawStatCard(ctx, panelX + statCardW + 8, y, statCardW, statCardH,
                "⭐", "Points", pointsText, COLOR_GOLD, cfg);

        y += statCardH + 8;

        // ── Scénarios ─────────────────────────────────────────
        boolean hasScenarios = !stats.scenario1.isEmpty() || !stats.scenario2.isEmpty();
        if (hasScenarios) {
            ZenDraw.shadow(ctx, font, "Scénarios", panelX + 2, y, NeonUI.withAlpha(COLOR_DIM, 204));
            y += 12;

            int pillX = panelX;
            if (!stats.scenario1.isEmpty()) {
                // The returned right edge places the second pill 6 px after the first; when the
                // first is empty, the second starts at panelX.
                pillX = drawScenarioPill(ctx, pillX, y, stats.scenario1, COLOR_GOLD, cfg);
                pillX += 6;
            }
            if (!stats.scenario2.isEmpty()) {
                drawScenarioPill(ctx, pillX, y, stats.scenario2, COLOR_GOLD, cfg);
            }
            y += 20;
        }

        // ── Bouton Fermer ─────────────────────────────────────
        closeBtnW = 100; closeBtnH = 18;
        closeBtnX = centerX - closeBtnW / 2;
        closeBtnY = y + 4;
        // The bounds are inclusive on both edges, the same test mouseClicked uses, so hover and
        // click agree.
        boolean closeHover = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH;

        int btnAccent = cfg.getThemeAccent1();
        // The base fill goes first, then the hover tint over it, then the border and label on top.
        ctx.fill(closeBtnX, closeBtnY, closeBtnX + closeBtnW, closeBtnY + closeBtnH, NeonUI.withAlpha(cfg.getThemeBgPanel(), 224));
        if (closeHover) ctx.fill(closeBtnX, closeBtnY, closeBtnX + closeBtnW, closeBtnY + closeBtnH, NeonUI.withAlpha(btnAccent, 32));
        NeonUI.drawNeonBorder(ctx, closeBtnX, closeBtnY, closeBtnW, closeBtnH, closeHover ? btnAccent : NeonUI.BORDER);
        String closeLabel = "Fermer";
        int clw = font.width(closeLabel);
        // Hovered text takes the theme accent without its alpha byte; otherwise it uses the grey
        // label colour.
        int closeColor = closeHover ? (btnAccent & 0xFFFFFF) : COLOR_LABEL;
        NeonUI.drawGlowText(ctx, font, closeLabel,
                closeBtnX + (closeBtnW - clw) / 2, closeBtnY + (closeBtnH - 8) / 2, closeColor);

        ctx.pose().popMatrix();
    }

    // ── drawInfoCard ─────────────────────────────────────────
    private void drawInfoCard(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                               String icon, String label, String value, int accentColor, ZenaConfig cfg) {
        // The border takes the accent colour at half opacity (alpha 128).
        NeonUI.drawPanel(ctx, x, y, w, h, cfg, NeonUI.withAlpha(accentColor, 128));
        int innerY = y + 4;
        String iconLabel = icon + " " + label;
        ZenDraw.shadow(ctx, font, iconLabel,
                x + (w - font.width(iconLabel)) / 2, innerY, NeonUI.withAlpha(COLOR_DIM, 204));
        innerY += 14;
        int valW = font.width(value);
        NeonUI.drawGlowText(ctx, font, value, x + (w - valW) / 2, innerY, accentColor);
    }

    // ── drawStatCard ─────────────────────────────────────────
    private void drawStatCard(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                               String icon, String label, String value, int accentColor, ZenaConfig cfg) {
        NeonUI.drawPanel(ctx, x, y, w, h, cfg);
        NeonUI.drawAccentBarLeft(ctx, x, y, h, NeonUI.withAlpha(accentColor, 255));
        int labelY = y + 6;
        String iconLabel = icon + " " + label;
        ZenDraw.shadow(ctx, font, iconLabel, x + 10, labelY, NeonUI.withAlpha(COLOR_DIM, 204));
        int valueY = labelY + 16;
        // Valeur agrandie via la pose stack
        ctx.pose().pushMatrix();
        // Translating before scaling keeps the value's top-left corner at (x+10, valueY) while the
        // text grows 1.4 times, which is why it is drawn at 0,0.
        ctx.pose().translate(x + 10, valueY);
        ctx.pose().scale(1.4f, 1.4f);
        NeonUI.drawGlowText(ctx, font, value, 0, 0, accentColor);
        ctx.pose().popMatrix();
    }

    // ── drawScenarioPill ─────────────────────────────────────
    private int drawScenarioPill(GuiGraphicsExtractor ctx, int x, int y, String text, int color, ZenaConfig cfg) {
        int tw = font.width(text);
        // 6 px of padding on each side: text 40 px wide gives a 52 px pill.
        int pillW = tw + 12;
        int pillH = 14;
        ctx.fill(x, y, x + pillW, y + pillH, NeonUI.withAlpha(color, 32));
        NeonUI.drawNeonBorder(ctx, x, y, pillW, pillH, color);
        NeonUI.drawGlowText(ctx, font, text, x + 6, y + 3, color);
        // The pill's right edge is returned so the caller can chain pills horizontally.
        return x + pillW;
    }

    // ── mouseClicked ─────────────────────────────────────────
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only the left button is tested; other buttons and clicks outside the bounds fall through
        // to Screen's handling.
        if (button == 0) {
            if (mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                    && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH) {
                onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    // ── keyPressed ───────────────────────────────────────────
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Escape closes the screen and consumes the key.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        return super.keyPressed(event);
    }

    /**
     * Returning false keeps a single-player game running while the recap is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
