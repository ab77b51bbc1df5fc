/*
 * Shows a darkened edit screen with a preview of each HUD module, which the player moves by
 * left-dragging its body and resizes by dragging the square at its bottom-right corner or by
 * scrolling the wheel. init copies saved positions from ZenaConfig into screen fields and
 * substitutes a computed default wherever a saved coordinate is negative. mouseClicked picks one
 * DragTarget by hit-testing in a fixed priority order and records a grab offset or a start value.
 * mouseDragged then writes each new position or size to both the screen fields and the config on
 * every event, and mouseReleased clears the target. onClose saves the config and returns to the
 * parent screen. Hit tests recompute scaled sizes from the current config on every call, so they
 * follow scale changes at once.
 */
package com.evrenor.zenamod.client.config;

import com.evrenor.zenamod.client.feature.compass.CompassOverlay;
import com.evrenor.zenamod.client.feature.compass.CompassRenderer;
import com.evrenor.zenamod.client.feature.hud.HudRenderer;
import com.evrenor.zenamod.client.feature.scenario.ScenarioIndicator;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.compat.ZenCompat;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Écran où le joueur glisse les modules HUD pour les repositionner.
 * Les coordonnées sont écrites dans ZenaConfig pendant le glissement et sauvegardées à la fermeture.
 */
public class InterfaceEditScreen extends Screen {

    /**
     * Side length in pixels of the resize square. Both drawResizeHandle and isInsideResizeHandle
     * measure back by this amount from a module's bottom-right corner.
     */
    private static final int HANDLE_SIZE = 8;
    /**
     * Sample text for the scenario preview. Together with SCENARIO_DESC, its pixel width sets
     * scenarioW in init.
     */
    private static final String SCENARIO_TITLE = "⚡ Scénario: Exemple";
    private static final String SCENARIO_DESC = "Description du scénario";

    /**
     * The screen that onClose switches back to.
     */
    private final Screen parent;
    private final ZenaConfig config;
    private final GameState gameState;
    private final HudRenderer hudRenderer;
    private final CompassRenderer compassRenderer;

    /**
     * The module that the current left-button drag acts on, and NONE between drags. Move targets
     * use dragOffsetX/Y. RESIZE_HUD, RESIZE_COMPASS and RESIZE_SCENARIO use resizeStartScale and
     * resizeStartY, while RESIZE_MINIMAP uses resizeStartSize and resizeStartY.
     */
    private enum DragTarget { NONE, HUD, COMPASS, SCENARIO, RESIZE_HUD, RESIZE_COMPASS, RESIZE_SCENARIO, KILL_FEED, OBJECTIVE, ACHIEVEMENT, COOLDOWN, BOOSTER, ZONE_ALERT, MINIMAP, RESIZE_MINIMAP }
    private DragTarget dragging = DragTarget.NONE;
    /**
     * Cursor position minus the module's anchor at the moment of the press. This lets the module
     * keep the same grip point under the cursor instead of snapping its corner to it. For the
     * compass the anchor is the centre, and for every other module it is the top-left corner.
     */
    private int dragOffsetX, dragOffsetY;
    /**
     * Scale at the moment of the press. Each drag event sets the scale to this value plus the
     * total vertical travel, so the result is absolute from the start rather than summed event by
     * event.
     */
    private float resizeStartScale;
    private int resizeStartY;

    /**
     * Compass centre in screen pixels. It is kept here because a default centre is used until the
     * compass is first dragged.
     */
    private int compassCX;
    private int compassCY;

    /**
     * Scenario top-left corner and unscaled width. The scaled width and height are recomputed from
     * the config scale wherever they are needed.
     */
    private int scenarioX, scenarioY, scenarioW;
    // Dimensions approximatives des autres modules HUD (pour le placement des aperçus).
    public static final int KILL_FEED_W = 120, KILL_FEED_H = 60;
    /**
     * Fixed preview sizes, which never scale. The same values serve for drawing, for hit boxes and
     * for clamping during drags.
     */
    private static final int OBJECTIVE_W = 160, OBJECTIVE_H = 30;
    private static final int ACHIEVEMENT_W = 180, ACHIEVEMENT_H = 40;
    private static final int COOLDOWN_W = 60, COOLDOWN_H = 30;
    private static final int BOOSTER_W = 80, BOOSTER_H = 15;
    private static final int ZONE_ALERT_W = 140, ZONE_ALERT_H = 20;
    /**
     * Screen positions of the simple previews. Drags update them together with the matching config
     * setters.
     */
    private int killFeedRX, killFeedRY;
    private int objectiveRX, objectiveRY;
    private int achievementRX, achievementRY;
    private int cooldownRX, cooldownRY;
    private int boosterRX, boosterRY;
    private int zoneAlertRX, zoneAlertRY;
    private int minimapRX, minimapRY;
    /**
     * Minimap side length in pixels when a resize drag starts.
     */
    private int resizeStartSize;

    /**
     * Border colour for a module that is neither hovered nor dragged. Hovered modules use the
     * theme's first accent colour instead.
     */
    private static final int IDLE_BORDER = 0x6E6E78;

    /**
     * Only stores its collaborators. Positions depend on width and height, so they are computed
     * later in init, which the Screen base runs after setting the size.
     */
    public InterfaceEditScreen(Screen parent, ZenaConfig config, GameState gameState,
                               HudRenderer hudRenderer, CompassRenderer compassRenderer) {
        super(Component.literal("Modifier les interfaces"));
        this.parent = parent;
        this.config = config;
        this.gameState = gameState;
        this.hudRenderer = hudRenderer;
        this.compassRenderer = compassRenderer;
    }

    @Override
    protected void init() {
        // A negative saved coordinate means the module was never placed and selects the default.
        // Defaults are not written back to config here, so they stay defaults until the player
        // drags the module.
        compassCX = config.getCompassX() >= 0 ? config.getCompassX() : CompassOverlay.defaultCenterX(width);
        compassCY = config.getCompassY() >= 0 ? config.getCompassY() : CompassOverlay.defaultCenterY(height);

        Font font = this.font;
        // Widest sample line plus 20 pixels of padding. For example, a 100-pixel title and a
        // 90-pixel description give 120.
        scenarioW = Math.max(font.width(SCENARIO_TITLE), font.width(SCENARIO_DESC)) + 20;
        scenarioX = config.getScenarioX() >= 0 ? config.getScenarioX() : (width - scenarioW) / 2;
        // Unlike X, the scenario Y has no default branch here, so the stored value is used
        // directly.
        scenarioY = config.getScenarioY();

        // Positions des aperçus : valeurs sauvées ou défaut.
        killFeedRX = config.getKillFeedX() >= 0 ? config.getKillFeedX() : width - KILL_FEED_W - 4;
        // The kill feed default sits 4 pixels from the right edge and 60 pixels above the bottom
        // of its box. For example, a 480x270 screen gives (356, 150).
        killFeedRY = config.getKillFeedY() >= 0 ? config.getKillFeedY() : height - KILL_FEED_H - 60;
        objectiveRX = config.getObjectiveX() >= 0 ? config.getObjectiveX() : (width - OBJECTIVE_W) / 2;
        objectiveRY = config.getObjectiveY();
        achievementRX = config.getAchievementX() >= 0 ? config.getAchievementX() : width - ACHIEVEMENT_W - 5;
        achievementRY = config.getAchievementY();
        // Le X des cooldowns est repris tel quel ; leur Y par défaut est calculé ici.
        cooldownRX = config.getCooldownX();
        cooldownRY = config.getCooldownY() >= 0 ? config.getCooldownY() : height - COOLDOWN_H - 55;
        // The booster default follows the HUD panel: same X, 95 pixels below the HUD top. A HUD at
        // (10, 10) gives (10, 105).
        boosterRX = config.getBoosterX() >= 0 ? config.getBoosterX() : config.getHudX();
        boosterRY = config.getBoosterY() >= 0 ? config.getBoosterY() : config.getHudY() + 95;
        zoneAlertRX = config.getZoneAlertX() >= 0 ? config.getZoneAlertX() : (width - ZONE_ALERT_W) / 2;
        zoneAlertRY = config.getZoneAlertY();
        // Minimap : défaut en haut à droite.
        minimapRX = config.getMinimapX() >= 0 ? config.getMinimapX()
                : width - config.getMinimapSize() - 6;
        minimapRY = config.getMinimapY() >= 0 ? config.getMinimapY() : 6;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // The accent colour is read once per frame and shared by the hover borders and the scale
        // labels.
        int accent1Rgb = config.getThemeAccent1();
        // Translucent dimming over the whole screen, at alpha 144 out of 255.
        ctx.fill(0, 0, width, height, NeonUI.withAlpha(NeonUI.PAGE_BG, 144));

        float hudScale = config.getHudScale();
        float compassScale = config.getCompassScale();
        float scenarioScale = config.getScenarioScale();

        // The HUD renders before its last panel width and height are read below. The border, the
        // handle and isInsideHud all use those reported dimensions.
        hudRenderer.render(ctx, gameState, config, hudScale);

        int hx = config.getHudX();
        int hy = config.getHudY();
        int pw = hudRenderer.getLastPanelWidth();
        int ph = hudRenderer.getLastPanelHeight();
        // The border stays lit for the whole drag, even when the cursor leaves the box, for
        // example while the panel is held against a clamped edge.
        boolean hudHover = isInsideHud(mouseX, mouseY) || dragging == DragTarget.HUD;
        int hudBorderColor = hudHover ? accent1Rgb : IDLE_BORDER;
        NeonUI.drawNeonBorder(ctx, hx, hy, pw, ph, hudBorderColor);
        // The handle corner is the panel's bottom-right corner, the same corner mouseClicked tests
        // for RESIZE_HUD.
        drawResizeHandle(ctx, hx + pw, hy + ph,
                isInsideResizeHandle(mouseX, mouseY, hx + pw, hy + ph) || dragging == DragTarget.RESIZE_HUD);
        String hudLabel = "HUD";
        // The name is drawn 11 pixels above the panel and the scale 21 pixels above it, both
        // centred on the panel width.
        NeonUI.drawGlowText(ctx, font, hudLabel, hx + pw / 2 - font.width(hudLabel) / 2, hy - 11, 0xFFFFFF);
        // Locale.US forces a decimal point. %.1f rounds half up, so a scale of 1.25 shows as
        // "x1.3".
        String hudScaleText = String.format(Locale.US, "x%.1f", hudScale);
        NeonUI.drawGlowText(ctx, font, hudScaleText, hx + pw / 2 - font.width(hudScaleText) / 2, hy - 21, accent1Rgb);

        compassRenderer.render(ctx, compassCX, compassCY, gameState, 0f, compassScale, config);
        // RADIUS is the unscaled compass radius and TEXT_MARGIN the extra height below the circle.
        // Both are scaled the same way in mouseClicked, mouseDragged and isInsideCompass.
        // Truncation example: at x1.3, r = 36 and tm = 20.
        int r = (int)(CompassRenderer.RADIUS * compassScale);
        int tmScaled = (int)(CompassRenderer.TEXT_MARGIN * compassScale);
        boolean compassHover = isInsideCompass(mouseX, mouseY) || dragging == DragTarget.COMPASS;
        int compassBorderColor = compassHover ? accent1Rgb : IDLE_BORDER;
        // The border is a 2r square around the centre, extended by tmScaled below it. Its
        // bottom-right corner (compassCX + r, compassCY + r + tmScaled) matches the handle point
        // tested in mouseClicked.
        int cbx = compassCX - r;
        int cby = compassCY - r;
        int cbw = r * 2;
        int cbh = r * 2 + tmScaled;
        NeonUI.drawNeonBorder(ctx, cbx, cby, cbw, cbh, compassBorderColor);
        drawResizeHandle(ctx, cbx + cbw, cby + cbh,
                isInsideResizeHandle(mouseX, mouseY, cbx + cbw, cby + cbh) || dragging == DragTarget.RESIZE_COMPASS);
        String cLabel = "Boussole";
        // Compass labels are placed relative to the top of the circle: the name 12 pixels above it
        // and the scale 22 pixels above it.
        NeonUI.drawGlowText(ctx, font, cLabel, compassCX - font.width(cLabel) / 2, compassCY - r - 12, 0xFFFFFF);
        String cScaleText = String.format(Locale.US, "x%.1f", compassScale);
        NeonUI.drawGlowText(ctx, font, cScaleText, compassCX - font.width(cScaleText) / 2, compassCY - r - 22, accent1Rgb);

        // PREVIEW_HEIGHT is the unscaled preview height, also used in mouseClicked, mouseDragged
        // and isInsideScenario. The panel gets the unscaled size plus the scale, while the border
        // and hit box use the scaled size, e.g. width 140 at x1.5 gives 210.
        int scenH = ScenarioIndicator.PREVIEW_HEIGHT;
        int scaledScenW = (int) (scenarioW * scenarioScale);
        int scaledScenH = (int) (scenH * scenarioScale);
        ScenarioIndicator.renderPanel(ctx, font, scenarioX, scenarioY, scenarioW, scenH,
                SCENARIO_TITLE, SCENARIO_DESC, 1.0f, scenarioScale);
        boolean scenHover = isInsideScenario(mouseX, mouseY) || dragging == DragTarget.SCENARIO;
        int scenBorderColor = scenHover ? accent1Rgb : IDLE_BORDER;
        // The scaled size is truncated to an int, so a width of 120 at x1.25 gives 150 and at
        // x1.33 gives 159.
        NeonUI.drawNeonBorder(ctx, scenarioX, scenarioY, scaledScenW, scaledScenH, scenBorderColor);
        drawResizeHandle(ctx, scenarioX + scaledScenW, scenarioY + scaledScenH,
                isInsideResizeHandle(mouseX, mouseY, scenarioX + scaledScenW, scenarioY + scaledScenH)
                        || dragging == DragTarget.RESIZE_SCENARIO);
        String sLabel = "Scénario";
        NeonUI.drawGlowText(ctx, font, sLabel, scenarioX + scaledScenW / 2 - font.width(sLabel) / 2, scenarioY - 11, 0xFFFFFF);
        String sScaleText = String.format(Locale.US, "x%.1f", scenarioScale);
        NeonUI.drawGlowText(ctx, font, sScaleText, scenarioX + scaledScenW / 2 - font.width(sScaleText) / 2, scenarioY - 21, accent1Rgb);

        // Aperçus des autres modules (déplaçables, sans redimensionnement)
        drawModulePreview(ctx, mouseX, mouseY, "Kill feed",   killFeedRX, killFeedRY, KILL_FEED_W, KILL_FEED_H, accent1Rgb, DragTarget.KILL_FEED);
        drawModulePreview(ctx, mouseX, mouseY, "Objectif",    objectiveRX, objectiveRY, OBJECTIVE_W, OBJECTIVE_H, accent1Rgb, DragTarget.OBJECTIVE);
        drawModulePreview(ctx, mouseX, mouseY, "Succès",      achievementRX, achievementRY, ACHIEVEMENT_W, ACHIEVEMENT_H, accent1Rgb, DragTarget.ACHIEVEMENT);
        drawModulePreview(ctx, mouseX, mouseY, "Cooldowns",   cooldownRX, cooldownRY, COOLDOWN_W, COOLDOWN_H, accent1Rgb, DragTarget.COOLDOWN);
        drawModulePreview(ctx, mouseX, mouseY, "Booster",     boosterRX, boosterRY, BOOSTER_W, BOOSTER_H, accent1Rgb, DragTarget.BOOSTER);
        drawModulePreview(ctx, mouseX, mouseY, "Alerte zone", zoneAlertRX, zoneAlertRY, ZONE_ALERT_W, ZONE_ALERT_H, accent1Rgb, DragTarget.ZONE_ALERT);
        // The minimap is drawn last, so it sits on top of every other preview. This matches
        // mouseClicked, which tests the minimap before anything else.
        drawMinimapPreview(ctx, mouseX, mouseY, accent1Rgb);

        // Hint text
        String hint = "Glisse pour déplacer  •  Carré pour redimensionner  •  Molette pour l'échelle  •  Minimap : molette = zoom, clic droit = rotation  •  Échap pour fermer";
        int hintW = font.width(hint);
        // The hint is centred horizontally, 20 pixels above the bottom edge.
        NeonUI.drawGlowText(ctx, font, hint, (width - hintW) / 2, height - 20, NeonUI.TEXT_SECONDARY);

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    /**
     * The first matching test wins when boxes overlap. The minimap is tested first, then the HUD,
     * compass and scenario handles, then the compass, scenario and HUD bodies, then the six fixed
     * previews. Handles come before bodies because each handle lies inside its own module's box
     * and would otherwise never be reached. Unmatched clicks and buttons other than the right and
     * left ones go to the base class.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Clic droit sur la minimap = bascule la rotation.
        if (button == 1 && isInsideMinimap((int) mouseX, (int) mouseY)) {
            config.setMinimapRotate(!config.isMinimapRotate());
            return true;
        }
        if (button == 0) {
            int mx = (int) mouseX;
            int my = (int) mouseY;
            // The minimap resizes in pixels rather than by a scale factor, so it records
            // resizeStartSize instead of calling startResize.
            int ms = config.getMinimapSize();
            if (isInsideResizeHandle(mx, my, minimapRX + ms, minimapRY + ms)) {
                dragging = DragTarget.RESIZE_MINIMAP;
                resizeStartSize = ms;
                resizeStartY = my;
                return true;
            }
            if (isInsideMinimap(mx, my)) {
                dragging = DragTarget.MINIMAP;
                dragOffsetX = mx - minimapRX;
                dragOffsetY = my - minimapRY;
                return true;
            }

            // Modules HUD : poignées de redimensionnement d'abord, puis corps
            int hx = config.getHudX();
            int hy = config.getHudY();
            int pw = hudRenderer.getLastPanelWidth();
            int ph = hudRenderer.getLastPanelHeight();
            if (isInsideResizeHandle(mx, my, hx + pw, hy + ph)) {
                startResize(DragTarget.RESIZE_HUD, config.getHudScale(), my);
                return true;
            }

            // This handle point is the same corner drawn in extractRenderState, the bottom of the
            // text margin under the circle.
            int r = (int)(CompassRenderer.RADIUS * config.getCompassScale());
            int tm = (int)(CompassRenderer.TEXT_MARGIN * config.getCompassScale());
            if (isInsideResizeHandle(mx, my, compassCX + r, compassCY + r + tm)) {
                startResize(DragTarget.RESIZE_COMPASS, config.getCompassScale(), my);
                return true;
            }

            int scaledScenW = (int) (scenarioW * config.getScenarioScale());
            int scaledScenH = (int) (ScenarioIndicator.PREVIEW_HEIGHT * config.getScenarioScale());
            if (isInsideResizeHandle(mx, my, scenarioX + scaledScenW, scenarioY + scaledScenH)) {
                startResize(DragTarget.RESIZE_SCENARIO, config.getScenarioScale(), my);
                return true;
            }

            // The compass body test is a circle of radius r + 4, not the bordered rectangle.
            // Clicks in the border's corners, or in the text margin more than 4 pixels below the
            // circle, fall through to later tests.
            if (isInsideCompass(mx, my)) {
                dragging = DragTarget.COMPASS;
                dragOffsetX = mx - compassCX;
                dragOffsetY = my - compassCY;
                return true;
            }
            if (isInsideScenario(mx, my)) {
                dragging = DragTarget.SCENARIO;
                dragOffsetX = mx - scenarioX;
                dragOffsetY = my - scenarioY;
                return true;
            }
            if (isInsideHud(mx, my)) {
                dragging = DragTarget.HUD;
                // The HUD has no local position copy, so the offset is taken against the config
                // coordinates, which mouseDragged also writes.
                dragOffsetX = mx - config.getHudX();
                dragOffsetY = my - config.getHudY();
                return true;
            }
            // Autres modules HUD — glissement seul
            if (isInsideBox(mx, my, killFeedRX, killFeedRY, KILL_FEED_W, KILL_FEED_H)) {
                dragging = DragTarget.KILL_FEED;
                dragOffsetX = mx - killFeedRX; dragOffsetY = my - killFeedRY; return true;
            }
            if (isInsideBox(mx, my, objectiveRX, objectiveRY, OBJECTIVE_W, OBJECTIVE_H)) {
                dragging = DragTarget.OBJECTIVE;
                dragOffsetX = mx - objectiveRX; dragOffsetY = my - objectiveRY; return true;
            }
            if (isInsideBox(mx, my, achievementRX, achievementRY, ACHIEVEMENT_W, ACHIEVEMENT_H)) {
                dragging = DragTarget.ACHIEVEMENT;
                dragOffsetX = mx - achievementRX; dragOffsetY = my - achievementRY; return true;
            }
            if (isInsideBox(mx, my, cooldownRX, cooldownRY, COOLDOWN_W, COOLDOWN_H)) {
                dragging = DragTarget.COOLDOWN;
                dragOffsetX = mx - cooldownRX; dragOffsetY = my - cooldownRY; return true;
            }
            if (isInsideBox(mx, my, boosterRX, boosterRY, BOOSTER_W, BOOSTER_H)) {
                dragging = DragTarget.BOOSTER;
                dragOffsetX = mx - boosterRX; dragOffsetY = my - boosterRY; return true;
            }
            if (isInsideBox(mx, my, zoneAlertRX, zoneAlertRY, ZONE_ALERT_W, ZONE_ALERT_H)) {
                dragging = DragTarget.ZONE_ALERT;
                dragOffsetX = mx - zoneAlertRX; dragOffsetY = my - zoneAlertRY; return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Shared by the HUD, compass and scenario resizes. mouseDragged turns these start values into
     * an absolute scale on each event.
     */
    private void startResize(DragTarget target, float currentScale, int mouseY) {
        dragging = target;
        resizeStartScale = currentScale;
        resizeStartY = mouseY;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only left-button drags are handled, and only after mouseClicked has chosen a target. Any
        // other drag is left to the base class.
        if (button == 0 && dragging != DragTarget.NONE) {
            switch (dragging) {
                case HUD -> {
                    int hpw = hudRenderer.getLastPanelWidth();
                    int hph = hudRenderer.getLastPanelHeight();
                    // The clamp keeps the whole panel on screen, with X between 0 and width - pw.
                    // For example, with width 480, a 150-pixel panel, the cursor at 470 and offset
                    // 10, the wanted X of 460 is clamped to 330.
                    int newX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - hpw);
                    int newY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - hph);
                    config.setHudX(newX); config.setHudY(newY);
                }
                case COMPASS -> {
                    int cr = (int)(CompassRenderer.RADIUS * config.getCompassScale());
                    int tm = (int)(CompassRenderer.TEXT_MARGIN * config.getCompassScale());
                    // The compass clamp is centre-based: the centre stays between r and width - r
                    // horizontally, and between r and height - r - tm vertically, so the text
                    // margin stays visible. With r 40, tm 20 and height 270, the centre Y tops out
                    // at 210.
                    int newCX = Mth.clamp((int) mouseX - dragOffsetX, cr, width - cr);
                    int newCY = Mth.clamp((int) mouseY - dragOffsetY, cr, height - cr - tm);
                    // The local centre is updated along with the config, so this frame's drawing
                    // and hit tests use the new position.
                    compassCX = newCX;
                    compassCY = newCY;
                    config.setCompassX(compassCX);
                    config.setCompassY(compassCY);
                }
                case SCENARIO -> {
                    int scaledScenW = (int) (scenarioW * config.getScenarioScale());
                    int scaledScenH = (int) (ScenarioIndicator.PREVIEW_HEIGHT * config.getScenarioScale());
                    int newSX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - scaledScenW);
                    int newSY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - scaledScenH);
                    scenarioX = newSX;
                    scenarioY = newSY;
                    config.setScenarioX(scenarioX);
                    config.setScenarioY(scenarioY);
                }
                case RESIZE_HUD -> {
                    // Every 100 pixels of downward travel adds 1.0 to the scale. For example, a
                    // drag from y 200 to y 150 with a start scale of 1.0 requests 0.5. Any limit
                    // on the range is left to the config setter.
                    float delta = ((float) mouseY - resizeStartY) / 100.0f;
                    config.setHudScale(resizeStartScale + delta);
                }
                case RESIZE_COMPASS -> {
                    float delta = ((float) mouseY - resizeStartY) / 100.0f;
                    config.setCompassScale(resizeStartScale + delta);
                }
                case RESIZE_SCENARIO -> {
                    float delta = ((float) mouseY - resizeStartY) / 100.0f;
                    config.setScenarioScale(resizeStartScale + delta);
                }
                case KILL_FEED -> {
                    // Preview positions are clamped with their fixed sizes, so the whole box stays
                    // on screen.
                    killFeedRX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - KILL_FEED_W);
                    killFeedRY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - KILL_FEED_H);
                    config.setKillFeedX(killFeedRX); config.setKillFeedY(killFeedRY);
                }
                case OBJECTIVE -> {
                    objectiveRX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - OBJECTIVE_W);
                    objectiveRY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - OBJECTIVE_H);
                    config.setObjectiveX(objectiveRX); config.setObjectiveY(objectiveRY);
                }
                case ACHIEVEMENT -> {
                    achievementRX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - ACHIEVEMENT_W);
                    achievementRY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - ACHIEVEMENT_H);
                    config.setAchievementX(achievementRX); config.setAchievementY(achievementRY);
                }
                case COOLDOWN -> {
                    cooldownRX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - COOLDOWN_W);
                    cooldownRY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - COOLDOWN_H);
                    config.setCooldownX(cooldownRX); config.setCooldownY(cooldownRY);
                }
                case BOOSTER -> {
                    boosterRX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - BOOSTER_W);
                    boosterRY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - BOOSTER_H);
                    config.setBoosterX(boosterRX); config.setBoosterY(boosterRY);
                }
                case ZONE_ALERT -> {
                    zoneAlertRX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - ZONE_ALERT_W);
                    zoneAlertRY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - ZONE_ALERT_H);
                    config.setZoneAlertX(zoneAlertRX); config.setZoneAlertY(zoneAlertRY);
                }
                case MINIMAP -> {
                    int ms = config.getMinimapSize();
                    minimapRX = Mth.clamp((int) mouseX - dragOffsetX, 0, width - ms);
                    minimapRY = Mth.clamp((int) mouseY - dragOffsetY, 0, height - ms);
                    config.setMinimapX(minimapRX); config.setMinimapY(minimapRY);
                }
                case RESIZE_MINIMAP -> {
                    // The size changes one pixel per pixel of vertical travel: a start of 100
                    // dragged 30 pixels down requests 130. keepMinimapOnScreen then reads the size
                    // back from the config, so any limit the setter applies is respected.
                    config.setMinimapSize(resizeStartSize + ((int) mouseY - resizeStartY));
                    keepMinimapOnScreen();
                }
                default -> {}
            }
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        if (button == 0 && dragging != DragTarget.NONE) {
            // Positions and scales are already in the config from the drag events, so releasing
            // only has to clear the target.
            dragging = DragTarget.NONE;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int mx = (int) mouseX;
        int my = (int) mouseY;
        // Each wheel notch of 1.0 changes the scale by 0.10, and scrolling the other way shrinks
        // it.
        float step = (float) (verticalAmount * 0.10);
        // Minimap : la molette change le zoom (et non l'échelle)
        if (isInsideMinimap(mx, my)) {
            // Only the sign of the scroll is used, so any non-zero amount moves the zoom by
            // exactly one step.
            if (verticalAmount != 0) config.stepMinimapZoom(verticalAmount > 0 ? 1 : -1, false);
            return true;
        }
        // Only the HUD, compass and scenario can be scaled with the wheel. A scroll over a fixed
        // preview reaches the base class.
        if (isInsideHud(mx, my)) {
            config.setHudScale(config.getHudScale() + step);
            return true;
        }
        if (isInsideCompass(mx, my)) {
            config.setCompassScale(config.getCompassScale() + step);
            return true;
        }
        if (isInsideScenario(mx, my)) {
            config.setScenarioScale(config.getScenarioScale() + step);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void onClose() {
        // Drags only change the config in memory, so this save is where the new layout is
        // persisted. The switch back to the parent is skipped if minecraft is null.
        config.save();
        if (minecraft != null) ZenCompat.setScreen(minecraft, parent);
    }

    // ---- Hit-testing ----

    private boolean isInsideHud(int mx, int my) {
        int hx = config.getHudX();
        int hy = config.getHudY();
        int pw = hudRenderer.getLastPanelWidth();
        int ph = hudRenderer.getLastPanelHeight();
        // Both edges are inclusive, so a panel pw pixels wide accepts pw + 1 columns.
        return mx >= hx && mx <= hx + pw && my >= hy && my <= hy + ph;
    }

    private boolean isInsideCompass(int mx, int my) {
        int r = (int)(CompassRenderer.RADIUS * config.getCompassScale());
        int dx = mx - compassCX;
        int dy = my - compassCY;
        // The squared distance is compared against (r + 4) squared, which avoids a square root.
        // For example, with r 40, a point 30 pixels right and 30 pixels down gives 1800, which is
        // within 1936 and counts as a hit.
        return dx * dx + dy * dy <= (r + 4) * (r + 4);
    }

    private boolean isInsideScenario(int mx, int my) {
        int scaledScenW = (int) (scenarioW * config.getScenarioScale());
        int scaledScenH = (int) (ScenarioIndicator.PREVIEW_HEIGHT * config.getScenarioScale());
        return mx >= scenarioX && mx <= scenarioX + scaledScenW
                && my >= scenarioY && my <= scenarioY + scaledScenH;
    }

    private boolean isInsideMinimap(int mx, int my) {
        return isInsideBox(mx, my, minimapRX, minimapRY, config.getMinimapSize(), config.getMinimapSize());
    }

    /** Garde la minimap dans l'écran après un redimensionnement (et ancre le coin haut droit par défaut). */
    private void keepMinimapOnScreen() {
        int ms = config.getMinimapSize();
        // A negative saved X means the minimap was never placed, so its X is recomputed from the
        // new size and nothing is saved. A width of 480 and a size of 130 give 344. A negative Y
        // is left alone because the default Y of 6 does not depend on the size.
        if (config.getMinimapX() < 0) {
            minimapRX = width - ms - 6;  // jamais touché → suit le coin en direct
        } else {
            minimapRX = Mth.clamp(minimapRX, 0, width - ms);
            config.setMinimapX(minimapRX);
        }
        if (config.getMinimapY() >= 0) {
            minimapRY = Mth.clamp(minimapRY, 0, height - ms);
            config.setMinimapY(minimapRY);
        }
    }

    private boolean isInsideResizeHandle(int mx, int my, int handleX, int handleY) {
        // The test uses inclusive bounds, so it accepts a 9x9 area even though the drawn fill
        // covers 8x8.
        return mx >= handleX - HANDLE_SIZE && mx <= handleX
                && my >= handleY - HANDLE_SIZE && my <= handleY;
    }

    private boolean isInsideBox(int mx, int my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
    }

    /** Carré aperçu de la zone de ce module. */
    private void drawModulePreview(GuiGraphicsExtractor ctx, int mouseX, int mouseY, String label,
                                   int px, int py, int pw, int ph, int accent1Rgb, DragTarget target) {
        // The preview stays highlighted while it is being dragged, even if the cursor leaves it.
        boolean hover = isInsideBox(mouseX, mouseY, px, py, pw, ph) || dragging == target;
        int borderColor = hover ? accent1Rgb : IDLE_BORDER;
        NeonUI.drawPanel(ctx, px, py, pw, ph, config, borderColor);
        // The label is vertically centred for an 8-pixel text height. A box 30 pixels high puts
        // the text 11 pixels below the top.
        NeonUI.drawCenteredGlowText(ctx, font, label, px + pw / 2, py + (ph - 8) / 2, 0xFFFFFF);
    }

    /** Carré aperçu de la minimap : grille + marqueur au centre, même convention visuelle
     *  que les autres modules (bordure au rollover, carré de resize, label, info). */
    private void drawMinimapPreview(GuiGraphicsExtractor ctx, int mouseX, int mouseY, int accent1Rgb) {
        int ms = config.getMinimapSize();
        int x = minimapRX, y = minimapRY;
        ctx.fill(x, y, x + ms, y + ms, 0xE0101014);
        // Grid lines are drawn every 12 pixels. The loop starts at 12 and stops below ms, so no
        // line falls on the outer edge.
        for (int g = 12; g < ms; g += 12) {
            ctx.fill(x + g, y + 1, x + g + 1, y + ms - 1, 0x22FFFFFF);
            ctx.fill(x + 1, y + g, x + ms - 1, y + g + 1, 0x22FFFFFF);
        }
        // Marqueur du joueur + quelques points d'intérêt fictifs
        int cx = x + ms / 2, cy = y + ms / 2;
        // The markers are placed by fractions of the size, so they scale with it. At ms 100 the
        // accent dot sits 20 pixels right of and 16 pixels above the centre, and the amber one
        // sits 25 pixels left of and 20 pixels below it.
        ctx.fill(cx + ms / 5 - 2, cy - ms / 6 - 2, cx + ms / 5 + 2, cy - ms / 6 + 2, NeonUI.accent1(config));
        ctx.fill(cx - ms / 4 - 3, cy + ms / 5 - 3, cx - ms / 4 + 3, cy + ms / 5 + 3, 0xFFF59E0B);
        // Flèche du joueur
        for (int row = 0; row < 4; row++) ctx.fill(cx - row, cy - 3 + row, cx + row + 1, cy - 2 + row, NeonUI.accent1(config));
        ctx.fill(cx - 1, cy + 1, cx + 2, cy + 3, NeonUI.accent1(config));
        ctx.text(font, "N", cx - font.width("N") / 2 + 1, y + 3, 0xFFFF5E5E, false);

        boolean hover = isInsideMinimap(mouseX, mouseY) || dragging == DragTarget.MINIMAP
                || dragging == DragTarget.RESIZE_MINIMAP;
        NeonUI.drawNeonBorder(ctx, x, y, ms, ms, hover ? accent1Rgb : IDLE_BORDER);
        drawResizeHandle(ctx, x + ms, y + ms,
                isInsideResizeHandle(mouseX, mouseY, x + ms, y + ms) || dragging == DragTarget.RESIZE_MINIMAP);
        String label = "Minimap";
        String info = ms + "px  •  zoom x" + String.format(Locale.US, "%.1f", config.getMinimapZoom())
                + "  •  rotation " + (config.isMinimapRotate() ? "ON" : "OFF");
        // Label et info restent à l'extérieur de la bordure, que la minimap soit collée en haut ou non.
        boolean above = y >= 24;
        int ly = above ? y - 11 : y + ms + 3;
        int iy = above ? y - 21 : y + ms + 13;
        NeonUI.drawGlowText(ctx, font, label, x + ms / 2 - font.width(label) / 2, ly, 0xFFFFFF);
        NeonUI.drawGlowText(ctx, font, info, x + ms / 2 - font.width(info) / 2, iy, accent1Rgb);
    }

    private void drawResizeHandle(GuiGraphicsExtractor ctx, int cornerX, int cornerY, boolean hover) {
        // The idle colour is the secondary text colour at alpha 204 out of 255.
        int color = hover ? NeonUI.accent1(config) : NeonUI.withAlpha(NeonUI.TEXT_SECONDARY, 204);
        int x = cornerX - HANDLE_SIZE;
        int y = cornerY - HANDLE_SIZE;
        ctx.fill(x, y, cornerX, cornerY, color);
        ctx.fill(x + 2, cornerY - 2, cornerX - 1, cornerY - 1, 0x80000000);
        ctx.fill(x + 4, cornerY - 4, cornerX - 1, cornerY - 3, 0x80000000);
    }
}
