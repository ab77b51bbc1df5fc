/*
 * Lets the player drag three overlays, the HUD panel, the compass and a sample scenario panel,
 * while they are drawn by their real renderers. method_25426 resolves starting positions, where a
 * negative stored compass coordinate or scenario X means a default placement computed from the
 * screen size. A left press picks the element under the cursor and records the offset from its
 * anchor; each drag event clamps mouse minus offset to the screen and writes it to ZenaConfig at
 * once, and release ends the drag. The HUD anchor lives only in the config, while the compass
 * centre and scenario corner are also kept in fields that rendering and hit tests read.
 * method_25419 saves and returns to the parent screen.
 */
package com.evrenor.zenamod.client.config;

import com.evrenor.zenamod.client.feature.compass.CompassOverlay;
import com.evrenor.zenamod.client.feature.compass.CompassRenderer;
import com.evrenor.zenamod.client.feature.hud.HudRenderer;
import com.evrenor.zenamod.client.feature.scenario.ScenarioIndicator;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

/**
 * Éditeur visuel des positions des interfaces HUD, Boussole et Scénario.
 * Les éléments sont rendus avec leur apparence réelle en jeu.
 * Glisser pour repositionner, Echap pour sauvegarder et retourner.
 */
public class InterfaceEditScreen extends class_437 {

    private static final int BORDER_COLOR  = 0xFFFFFFFF;
    private static final int BORDER_HOVER  = 0xFF4A9BD9;
    private static final int HINT_COLOR    = 0xAAFFFFFF;
    private static final int LABEL_COLOR   = 0xCCFFFFFF;

    // Exemple visuel du scénario
    private static final String SCENARIO_TITLE  = "⚡ Scénario: Exemple";
    /**
     * The sample panel's width comes from these two strings, so editing them resizes the preview
     * and its hit area.
     */
    private static final String SCENARIO_DESC   = "Description du scénario";

    private final class_437 parent;
    private final ZenaConfig config;
    private final GameState gameState;
    private final HudRenderer hudRenderer;
    private final CompassRenderer compassRenderer;

    private enum DragTarget { NONE, HUD, COMPASS, SCENARIO }

    private DragTarget dragging = DragTarget.NONE;
    /**
     * Cursor minus the element's anchor at press time, so the grabbed point stays under the cursor
     * instead of the anchor jumping to it.
     */
    private int dragOffsetX, dragOffsetY;

    // Position courante de la boussole (centre)
    private int compassCX, compassCY;
    // Position courante du bloc scénario
    private int scenarioX, scenarioY, scenarioW;

    public InterfaceEditScreen(class_437 parent, ZenaConfig config,
                               GameState gameState,
                               HudRenderer hudRenderer,
                               CompassRenderer compassRenderer) {
        super(class_2561.method_43470("Modifier les interfaces"));
        this.parent          = parent;
        this.config          = config;
        this.gameState       = gameState;
        this.hudRenderer     = hudRenderer;
        this.compassRenderer = compassRenderer;
    }


    @Override
    protected void method_25426() {
        // Any negative stored value, -1 by default, means automatic placement; 0 and above are
        // used as stored.
        compassCX = config.getCompassX() >= 0 ? config.getCompassX() : CompassOverlay.defaultCenterX(field_22789);
        compassCY = config.getCompassY() >= 0 ? config.getCompassY() : CompassOverlay.defaultCenterY(field_22790);
        // Largeur bloc scénario basée sur le texte
        class_327 tr = field_22793;
        // Widest of the two sample strings plus 20 pixels; with widths 100 and 110 the block is
        // 130 wide.
        scenarioW = Math.max(tr.method_1727(SCENARIO_TITLE), tr.method_1727(SCENARIO_DESC)) + 20;
        // A negative X centres the block: on a 400-wide screen, (400 - 130) / 2 = 135.
        scenarioX = config.getScenarioX() >= 0 ? config.getScenarioX() : (field_22789 - scenarioW) / 2;
        // Y has no automatic value and is always used as stored.
        scenarioY = config.getScenarioY();
    }

    // ─── Rendu ────────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Fond semi-transparent
        ctx.method_25294(0, 0, field_22789, field_22790, 0x60000000);

        // ── HUD (vrai rendu en temps réel)
        hudRenderer.render(ctx, gameState, config);
        int hx = config.getHudX(), hy = config.getHudY();
        // Read after hudRenderer.render in the same frame; the border, label and hit test all use
        // this size.
        int pw = hudRenderer.getLastPanelWidth(), ph = hudRenderer.getLastPanelHeight();
        boolean hudHover = isInsideHud(mouseX, mouseY) || dragging == DragTarget.HUD;
        int hudBorder = hudHover ? BORDER_HOVER : BORDER_COLOR;
        drawBorder(ctx, hx, hy, pw, ph, hudBorder);
        // The label sits 11 pixels above the panel, clear of the border row at hy - 1.
        ctx.method_25303(field_22793, "HUD",
                hx + pw / 2 - field_22793.method_1727("HUD") / 2, hy - 11, LABEL_COLOR);

        // ── Boussole (vrai rendu en temps réel)
        compassRenderer.render(ctx, compassCX, compassCY, gameState, 0.0f);
        // The same 28 is written out in isInsideCompass and in the COMPASS drag clamp; changing
        // only one makes the border, hit area and clamp disagree.
        int r = 28;
        boolean compassHover = isInsideCompass(mouseX, mouseY) || dragging == DragTarget.COMPASS;
        int compassBorder = compassHover ? BORDER_HOVER : BORDER_COLOR;
        // The box is 56 wide and 72 tall, with 16 extra pixels under the circle; a centre at (200,
        // 100) gives x 172 to 228 and y 72 to 144.
        int cbx = compassCX - r, cby = compassCY - r, cbw = r * 2, cbh = r * 2 + 16;
        drawBorder(ctx, cbx, cby, cbw, cbh, compassBorder);
        String cLabel = "Boussole";
        ctx.method_25303(field_22793, cLabel,
                compassCX - field_22793.method_1727(cLabel) / 2, compassCY - r - 12, LABEL_COLOR);

        // ── Scénario d'exemple (rendu avec vraie fonction statique)
        int scenH = ScenarioIndicator.PREVIEW_HEIGHT;
        ScenarioIndicator.renderPanel(ctx, field_22793, scenarioX, scenarioY, scenarioW, scenH,
                SCENARIO_TITLE, SCENARIO_DESC, 1.0f);
        boolean scenHover = isInsideScenario(mouseX, mouseY) || dragging == DragTarget.SCENARIO;
        int scenBorder = scenHover ? BORDER_HOVER : BORDER_COLOR;
        drawBorder(ctx, scenarioX, scenarioY, scenarioW, scenH, scenBorder);
        String sLabel = "Scénario";
        ctx.method_25303(field_22793, sLabel,
                scenarioX + scenarioW / 2 - field_22793.method_1727(sLabel) / 2,
                scenarioY - 11, LABEL_COLOR);

        // Hint
        String hint = "Cliquez et glissez pour repositionner  •  Echap pour fermer";
        int hintW = field_22793.method_1727(hint);
        ctx.method_25303(field_22793, hint, (field_22789 - hintW) / 2, field_22790 - 20, HINT_COLOR);

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    // ─── Drag & Drop ─────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button starts a drag. Checks run compass, then scenario, then HUD, so
        // where elements overlap the earlier one wins.
        if (button == 0) {
            if (isInsideCompass((int) mouseX, (int) mouseY)) {
                dragging = DragTarget.COMPASS;
                // Pressing at (210, 105) on a compass centred at (200, 100) gives an offset of
                // (10, 5).
                dragOffsetX = (int) mouseX - compassCX;
                dragOffsetY = (int) mouseY - compassCY;
                return true;
            }
            if (isInsideScenario((int) mouseX, (int) mouseY)) {
                dragging = DragTarget.SCENARIO;
                dragOffsetX = (int) mouseX - scenarioX;
                dragOffsetY = (int) mouseY - scenarioY;
                return true;
            }
            if (isInsideHud((int) mouseX, (int) mouseY)) {
                dragging = DragTarget.HUD;
                dragOffsetX = (int) mouseX - config.getHudX();
                dragOffsetY = (int) mouseY - config.getHudY();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && dragging != DragTarget.NONE) {
            switch (dragging) {
                case HUD -> {
                    int hpw = hudRenderer.getLastPanelWidth();
                    int hph = hudRenderer.getLastPanelHeight();
                    // Keeps the whole panel on screen: a 120-wide panel on a 400-wide screen has X
                    // clamped to 0..280.
                    int newX = class_3532.method_15340((int) mouseX - dragOffsetX, 0, field_22789 - hpw);
                    int newY = class_3532.method_15340((int) mouseY - dragOffsetY, 0, field_22790 - hph);
                    config.setHudX(newX);
                    config.setHudY(newY);
                }
                case COMPASS -> {
                    int cr = 28;
                    // Keeps the 56 by 72 compass box on screen: X stays in 28..width - 28 and Y in
                    // 28..height - 44, e.g. 28..196 on a 240-tall screen.
                    int newCX = class_3532.method_15340((int) mouseX - dragOffsetX, cr, field_22789 - cr);
                    int newCY = class_3532.method_15340((int) mouseY - dragOffsetY, cr, field_22790 - cr - 16);
                    compassCX = newCX;
                    compassCY = newCY;
                    // Written to the config on every drag step; it reaches disk only when
                    // method_25419 saves.
                    config.setCompassX(compassCX);
                    config.setCompassY(compassCY);
                }
                case SCENARIO -> {
                    int scenH = ScenarioIndicator.PREVIEW_HEIGHT;
                    // Same whole-on-screen clamp as the HUD, using the width from method_25426 and
                    // the fixed preview height.
                    int newSX = class_3532.method_15340((int) mouseX - dragOffsetX, 0, field_22789 - scenarioW);
                    int newSY = class_3532.method_15340((int) mouseY - dragOffsetY, 0, field_22790 - scenH);
                    scenarioX = newSX;
                    scenarioY = newSY;
                    config.setScenarioX(scenarioX);
                    config.setScenarioY(scenarioY);
                }
                default -> {
                }
            }
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Release clears the target; a release with nothing held goes to super.
        if (button == 0 && dragging != DragTarget.NONE) {
            dragging = DragTarget.NONE;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25419() {
        // Saving first means positions are written even if field_22787 is null.
        config.save();
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    // ─── Helpers hitbox ──────────────────────────────────────────────────────

    private boolean isInsideHud(int mx, int my) {
        int hx = config.getHudX(), hy = config.getHudY();
        int pw = hudRenderer.getLastPanelWidth(), ph = hudRenderer.getLastPanelHeight();
        // Bounds are inclusive, so a 100-wide panel at x = 5 is hit from 5 through 105.
        return mx >= hx && mx <= hx + pw && my >= hy && my <= hy + ph;
    }

    private boolean isInsideCompass(int mx, int my) {
        int r = 28;
        int dx = mx - compassCX, dy = my - compassCY;
        // Circle of radius 32, four pixels past the drawn radius, compared in squares: a point 30
        // right and 10 down gives 900 + 100 = 1000, within 1024. The 16-pixel strip below the
        // circle is not part of it.
        return dx * dx + dy * dy <= (r + 4) * (r + 4);
    }

    private boolean isInsideScenario(int mx, int my) {
        int h = ScenarioIndicator.PREVIEW_HEIGHT;
        return mx >= scenarioX && mx <= scenarioX + scenarioW
                && my >= scenarioY && my <= scenarioY + h;
    }

    /**
     * Four 1-pixel strips just outside x..x+w and y..y+h, so the outline does not cover the
     * element; a 56-wide box gets a 58-wide frame.
     */
    private void drawBorder(class_332 ctx, int x, int y, int w, int h, int color) {
        ctx.method_25294(x - 1, y - 1, x + w + 1, y, color);
        ctx.method_25294(x - 1, y + h, x + w + 1, y + h + 1, color);
        ctx.method_25294(x - 1, y - 1, x, y + h + 1, color);
        ctx.method_25294(x + w, y - 1, x + w + 1, y + h + 1, color);
    }
}
