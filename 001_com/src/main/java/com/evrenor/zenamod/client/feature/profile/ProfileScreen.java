/*
 * Shows one player's stats in a centred panel: the head, the pseudo, a separator, five rows of
 * two-column stats and a Fermer button. init sizes the panel from the screen. Each frame,
 * extractRenderState draws the panel, then draws the content inside a pushed matrix moved down by
 * a slide offset that shrinks as the open progress reaches 1. That pass also stores the button
 * bounds that mouseClicked hit-tests. A left click on the button or the Escape key calls onClose.
 * The head comes from the tab-list PlayerInfo first, then from SkinCache, and otherwise a
 * placeholder is drawn.
 */
package com.evrenor.zenamod.client.feature.profile;

import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.ui.NeonScreen;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.client.ui.SkinCache;
import com.evrenor.zenamod.compat.ZenDraw;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Ecran de profil d'un joueur : tete, pseudo et statistiques.
 */
public class ProfileScreen extends NeonScreen {

    // Palette
    private static final int COLOR_GOLD  = 0xF59E0B;
    private static final int COLOR_CYAN  = 0x00DDFF;
    private static final int COLOR_DIM   = 0xA0A0AB; // text muted
    private static final int COLOR_GRAY  = 0x6E6E78; // text dark
    private static final int COLOR_WHITE = 0xFFFFFF;
    private static final int COLOR_GREEN = 0x2ECC71;
    private static final int COLOR_RED   = 0xFF5E5E;

    private static final int PANEL_WIDTH  = 350;
    private static final int SKIN_SIZE    = 64;
    private static final int LINE_HEIGHT  = 14;
    private static final int PADDING      = 16;
    private static final int STAT_COL_GAP = 16;  // espacement entre les 2 colonnes

    /**
     * Set only in the constructor; showing newer stats takes a new screen.
     */
    private final ProfileData data;

    // Bornes du panneau et du bouton Fermer
    private int panelX, panelY, panelW, panelH;
    /**
     * Written on every render pass and read by mouseClicked; until the first frame all four are
     * zero.
     */
    private int closeBtnX, closeBtnY, closeBtnW, closeBtnH;

    public ProfileScreen(ProfileData data) {
        super(Component.literal("Profil - " + data.pseudo()));
        this.data = data;
    }

    /**
     * Looked up on every call, so each frame uses the current theme colours.
     */
    private ZenaConfig config() {
        return ZenamodCommon.getInstance().getConfig();
    }

    @Override
    protected void init() {
        super.init();
        // Minecraft calls init when the screen opens and again on window resize, so the panel
        // re-centres.
        computeLayout();
    }

    private void computeLayout() {
        // The width is clamped to leave at least 10 px on each side, e.g. a 300 px screen gives a
        // 280 px panel.
        panelW = Math.min(PANEL_WIDTH, width - 20);
        // tete, pseudo, separateur, 5 lignes de stats, bouton et marges
        panelH = 244;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ZenaConfig cfg = config();

        drawBackground(ctx, cfg);

        drawSlidePanel(ctx, panelX, panelY, panelW, panelH, cfg);

        // Open progress 0 gives a 20 px downward offset, 0.5 gives 10 and 1 gives 0; the cast
        // truncates.
        float progress = getOpenProgress();
        int slideOffset = (int) (20 * (1.0f - progress));
        // Matched by the pop at the end; the panel drawn above stays fixed while everything up to
        // the pop slides.
        ctx.pose().pushMatrix();
        ctx.pose().translate(0, slideOffset);

        int cx = panelX + panelW / 2;
        // From here the content steps down 72 (head), 20 (pseudo), 8 (separator), 18 per row and
        // 26 after the last row, which puts the button at panelY+214 and its bottom at 232, inside
        // the fixed 244 height.
        int cy = panelY + PADDING;

        // Skin joueur — rendu simplifie (head texture seule)
        int skinX = cx - SKIN_SIZE / 2;
        renderPlayerHead(ctx, skinX, cy, SKIN_SIZE, data.pseudo(), cfg);
        cy += SKIN_SIZE + 8;

        // Pseudo avec glow
        NeonUI.drawCenteredGlowText(ctx, font, data.pseudo(), cx, cy, COLOR_WHITE);
        cy += 12 + 8;

        // Separator sous le pseudo
        NeonUI.drawSeparator(ctx, panelX + PADDING, cy, panelW - PADDING * 2, cfg.getThemeAccent1());
        cy += 8;

        // Stats : 2 colonnes sur 5 lignes
        int leftColX = panelX + PADDING + 4;
        // With panelX 0 and panelW 350 the left column starts at x 20 and the right one at x 183.
        int rightColX = cx + STAT_COL_GAP / 2;
        int colW = panelW / 2 - PADDING - STAT_COL_GAP / 2;

        // Ligne 1 : Points | Parties
        drawStatCell(ctx, "Points", String.valueOf(data.points()), leftColX, cy, COLOR_DIM, COLOR_GOLD);
        drawStatCell(ctx, "Parties", String.valueOf(data.games()), rightColX, cy, COLOR_DIM, COLOR_CYAN);
        cy += 18;

        // Ligne 2 : Kills | Morts
        drawStatCell(ctx, "Kills", String.valueOf(data.kills()), leftColX, cy, COLOR_DIM, COLOR_GREEN);
        drawStatCell(ctx, "Morts", String.valueOf(data.deaths()), rightColX, cy, COLOR_DIM, COLOR_RED);
        cy += 18;

        // Ligne 3 : Victoires | K/D
        drawStatCell(ctx, "Victoires", String.valueOf(data.wins()), leftColX, cy, COLOR_DIM, COLOR_GOLD);
        double kd = data.kd();
        // kdx100 200 gives 2.00 (green), 150 gives 1.50 (cyan) and 99 gives 0.99 (red).
        int kdColor = kd >= 2.0 ? COLOR_GREEN : kd >= 1.0 ? COLOR_CYAN : COLOR_RED;
        // Locale.US keeps a dot as the decimal separator whatever the default locale.
        drawStatCell(ctx, "K/D", String.format(Locale.US, "%.2f", kd), rightColX, cy, COLOR_DIM, kdColor);
        cy += 18;

        // Ligne 4 : Winrate | Premier Zombie
        double wr = data.winrate();
        // The winrate is already in percent: wrx100 6543 gives 65.43, printed "65.4%" in gold; 70
        // and above is green and below 50 is red.
        int wrColor = wr >= 70 ? COLOR_GREEN : wr >= 50 ? COLOR_GOLD : COLOR_RED;
        drawStatCell(ctx, "Winrate", String.format(Locale.US, "%.1f%%", wr), leftColX, cy, COLOR_DIM, wrColor);
        drawStatCell(ctx, "Premier Zombie", String.valueOf(data.firstZombieCount()), rightColX, cy, COLOR_DIM, COLOR_CYAN);
        cy += 18;

        // Ligne 5 : Roi (colonne gauche seule)
        drawStatCell(ctx, "Roi", String.valueOf(data.kingCount()), leftColX, cy, COLOR_DIM, COLOR_GOLD);
        // The 18 px row step plus an 8 px gap before the button.
        cy += 26;

        // Bouton Fermer
        closeBtnW = 70;
        closeBtnH = 18;
        closeBtnX = cx - closeBtnW / 2;
        closeBtnY = cy;

        // Both edges are inclusive, so the hover area is 71 by 19 px; mouseClicked uses the same
        // test.
        boolean closeHover = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH;

        drawNeonButton(ctx, closeBtnX, closeBtnY, closeBtnW, closeBtnH, "Fermer", closeHover, cfg);

        ctx.pose().popMatrix();
    }

    /** Dessine "Label Valeur" sur une ligne. Le label attenue, la valeur en couleur forte. */
    private void drawStatCell(GuiGraphicsExtractor ctx, String label, String value,
                              int x, int y, int labelColor, int valueColor) {
        // The label is dimmed to alpha 170; the value is drawn at full strength.
        ZenDraw.shadow(ctx, font, label, x, y, NeonUI.withAlpha(labelColor, 170));
        int labelW = font.width(label);
        // The value starts 6 px after this label's measured width, so values don't line up in a
        // column across rows.
        NeonUI.drawGlowText(ctx, font, value, x + labelW + 6, y, valueColor);
    }

    /**
     * Tries the tab list first, then the skin cache, and draws a placeholder box when both give
     * nothing.
     */
    private void renderPlayerHead(GuiGraphicsExtractor ctx, int x, int y, int size, String playerName, ZenaConfig cfg) {
        Minecraft mc = Minecraft.getInstance();
        Identifier skinTexture = null;
        boolean fromTabList = false;

        // 1. Essayer d'abord via le PlayerInfo du joueur (si connecte)
        ClientPacketListener networkHandler = mc.getConnection();
        if (networkHandler != null) {
            PlayerInfo entry = networkHandler.getPlayerInfo(playerName);
            if (entry != null) {
                // The tab list gives the full 64 by 64 skin, so the branch below crops it with
                // UVs.
                skinTexture = entry.getSkin().body().texturePath();
                fromTabList = true;
            }
        }

        // 2. Fallback : cache de skins (players hors-ligne)
        if (skinTexture == null) {
            skinTexture = SkinCache.getHeadTexture(playerName);
        }

        if (skinTexture != null) {
            if (fromTabList) {
                // Standard skin layout: the face is the 8 by 8 area at pixels 8 to 16, and the hat
                // layer at u 40 to 48 on the same rows is drawn over it.
                float u1 = 8.0f / 64.0f, u2 = 16.0f / 64.0f;
                float v1 = 8.0f / 64.0f, v2 = 16.0f / 64.0f;
                ZenDraw.texturedQuad(ctx, skinTexture, x, y, x + size, y + size, u1, u2, v1, v2);
                float hu1 = 40.0f / 64.0f, hu2 = 48.0f / 64.0f;
                ZenDraw.texturedQuad(ctx, skinTexture, x, y, x + size, y + size, hu1, hu2, v1, v2);
            } else {
                // The cache texture is drawn in full, with no cropping.
                ZenDraw.texturedQuad(ctx, skinTexture, x, y, x + size, y + size, 0f, 1f, 0f, 1f);
            }
        } else {
            // Fallback definitif : placeholder neon
            ctx.fill(x, y, x + size, y + size, NeonUI.withAlpha(0x26262B, 0xCC));
            NeonUI.drawNeonBorder(ctx, x, y, size, size, COLOR_GRAY); // text dark placeholder border
            // Shows "..." while SkinCache reports a load in progress, and "?" otherwise.
            String placeholder = SkinCache.isLoading(playerName) ? "..." : "?";
            int placeholderW = font.width(placeholder);
            // Centring assumes 8 px glyphs: (64 − 8) / 2 puts the text 28 px down.
            NeonUI.drawGlowText(ctx, font, placeholder, x + (size - placeholderW) / 2, y + (size - 8) / 2, COLOR_DIM);
        }

        // Bordure accent1 autour de la tete
        NeonUI.drawNeonBorder(ctx, x, y, size, size, cfg.getThemeAccent1());
    }

    /** Bouton neon style — fond du panneau + bordure accent1, surbrillance accent au survol. */
    private void drawNeonButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, String label,
                                boolean hovered, ZenaConfig cfg) {
        int accent = cfg.getThemeAccent1();
        // Panel colour at alpha 0xE0; on hover a 0x20 accent fill is laid on top.
        ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(cfg.getThemeBgPanel(), 0xE0));
        if (hovered) {
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(accent, 0x20));
        }
        NeonUI.drawNeonBorder(ctx, x, y, w, h, accent);
        int tw = font.width(label);
        int textColor = hovered ? accent : COLOR_DIM;
        NeonUI.drawGlowText(ctx, font, label, x + (w - tw) / 2, y + (h - 8) / 2, textColor);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Button 0 is the left mouse button; the test uses the bounds stored by the last render.
        if (button == 0
                && mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH) {
            onClose();
            return true;
        }
        // Every other click goes to the parent screen.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Escape is consumed here and returns true, so the parent never sees it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the profile is open.
        return false;
    }
}
