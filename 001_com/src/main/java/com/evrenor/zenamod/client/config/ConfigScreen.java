/*
 * Runs a full-window settings screen with a sidebar of five section icons, a title bar with a
 * close box, and one content panel chosen by activeSection. Each frame the render methods lay out
 * their section from fixed offsets and write open picker colors back into the shared ZenaConfig.
 * The matching click handlers rebuild the same offsets to hit-test, so any layout change must be
 * made in both places. scrollOffset and maxScroll are shared by the General and Crosshair
 * sections, and maxScroll is only valid after a frame has been rendered. Closing saves the config
 * and returns to the parent screen.
 */
package com.evrenor.zenamod.client.config;

import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.feature.compass.CompassOverlay;
import com.evrenor.zenamod.client.feature.compass.CompassRenderer;
import com.evrenor.zenamod.client.feature.hud.HudOverlay;
import com.evrenor.zenamod.client.feature.hud.HudRenderer;
import com.evrenor.zenamod.client.ui.ColorPickerWidget;
import com.evrenor.zenamod.client.ui.NeonScreen;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.compat.ZenCompat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Écran de configuration ZenaMod — sidebar icônes + panneau droit.
 *
 * <p>5 sections : Général | Apparence | Réticule | Interface | Crédits.
 * Les modifications sont appliquées à {@link ZenaConfig} et sauvegardées à la fermeture.
 *
 */
public class ConfigScreen extends NeonScreen {

    // ── Layout constants ─────────────────────────────────────────────────────
    private static final int SIDEBAR_W = 40;      // sidebar width
    private static final int TITLE_BAR_H = 30;     // title bar height
    private static final int CARD_PAD = 6;         // inner padding
    /**
     * Height used by feature cards, preset buttons and style buttons alike; the click handlers
     * reuse it, so changing it moves drawing and hit areas together.
     */
    private static final int CARD_H = 28;
    private static final int CARD_GAP = 4;

    // ── Sidebar icons ────────────────────────────────────────────────────────
    private static final String[] SECTION_ICONS = { "G", "A", "+", "I", "C" };
    /**
     * Indexed by activeSection for the title bar subtitle, so it must stay in the same order and
     * length as SECTION_ICONS, whose index 3 is special-cased in mouseClicked.
     */
    private static final String[] SECTION_NAMES = { "Général", "Apparence", "Réticule", "Interface", "Crédits" };

    // ── Credits ──────────────────────────────────────────────────────────────
    private static final String[][] CREDITS_ENTRIES = {
            {
                    "OpenBoatUtils",
                    "Physique bateau contrôlée par le serveur (courses)",
                    "par auteur-exemple & contributeurs — licence MIT",
                    "https://github.com/OpenBoatUtils/OpenBoatUtils"
            },
            {
                    "JCEF / jcefmaven",
                    "Navigateur Chromium embarqué (interfaces ZenaWeb)",
                    "par A. Exemple & the CEF project — licences MIT / BSD",
                    "https://github.com/jcefmaven/jcefmaven"
            },
    };

    // ── Theme presets ────────────────────────────────────────────────────────
    private static final String[] PRESET_NAMES = {
            "Evrenor", "Violet", "Ambre", "Émeraude"
    };
    /**
     * Each row is parallel to PRESET_NAMES and holds accent 1, 2 and 3 in that order; a preset
     * shows as active only when all three config accents match its row exactly, so a picker edit
     * to any one accent clears the highlight.
     */
    private static final int[][] PRESET_COLORS = {
            { 0x00DDFF, 0xFF5E5E, 0x2ECC71 },  // Evrenor
            { 0xA78BFA, 0xFF5E5E, 0x2ECC71 },  // Violet
            { 0xF59E0B, 0xFF5E5E, 0x2ECC71 },  // Ambre
            { 0x2ECC71, 0xFF5E5E, 0x00DDFF },  // Émeraude
    };

    // ── Crosshair styles ─────────────────────────────────────────────────────
    private static final String[] CROSSHAIR_STYLES = {
            "CROSS",
            "DOT",
            "CIRCLE",
            "CROSS_DOT"
    };

    // ── Défauts Evrenor ──────────────────────────────────────────────────────
    private static final int DEFAULT_ACCENT1 = 0x00DDFF;
    /**
     * The accent defaults equal the Evrenor preset, so after a theme reset that preset shows as
     * active.
     */
    private static final int DEFAULT_ACCENT2 = 0xFF5E5E;
    /**
     * The remaining accent default and the two background defaults are written by the theme reset
     * button.
     */
    private static final int DEFAULT_ACCENT3 = 0x2ECC71;
    private static final int DEFAULT_BG_BASE = 0x1B1B1D;
    private static final int DEFAULT_BG_PANEL = 0x121216;
    /**
     * Fallback king crosshair color whenever the config reports -1 for the king role, used when
     * seeding pickers, drawing role swatches and resetting roles.
     */
    private static final int DEFAULT_COLOR_KING = 0xF59E0B;

    // ── State ────────────────────────────────────────────────────────────────
    private final Screen parent;
    /**
     * Shared with the rest of the mod and changed in place on every toggle, preset, slider or
     * picker frame; nothing is staged, so edits take effect before onClose saves them.
     */
    private final ZenaConfig config;

    /**
     * Index 0 to 4 into SECTION_NAMES and the render and click switches; only the sidebar handler
     * changes it.
     */
    private int activeSection = 0;
    /**
     * Start time of the slide-in animation read by getSectionTransition; set in the constructor so
     * the first section slides in too.
     */
    private long sectionChangeTimeMs;

    // General section
    private int scrollOffset = 0;
    /**
     * Recomputed during each render of the General or Crosshair section and used by mouseScrolled
     * as the upper clamp, so it holds whatever the last rendered scrollable section computed.
     */
    private int maxScroll = 0;
    /**
     * Created by rebuildAutoGGField and moved every frame by renderGeneralSection; mouseClicked
     * gives it the first chance at each click.
     */
    private EditBox autoGGField;

    // Appearance section — color pickers
    private final ColorPickerWidget pickerA1 = new ColorPickerWidget(DEFAULT_ACCENT1);
    /**
     * The three appearance pickers share one screen position and are shown one at a time by the
     * swatch click handler.
     */
    private final ColorPickerWidget pickerA2 = new ColorPickerWidget(DEFAULT_ACCENT2);
    private final ColorPickerWidget pickerA3 = new ColorPickerWidget(DEFAULT_ACCENT3);
    /**
     * Mirrors which appearance picker is open so its swatch keeps a highlighted border; set by
     * swatch clicks and cleared when a picker closes itself, on reset and on section change.
     */
    private int activeAppearancePicker = -1; // -1=none, 0=A1, 1=A2, 2=A3

    // Crosshair section — color pickers
    private final ColorPickerWidget pickerHuman = new ColorPickerWidget(0x00DDFF);
    /**
     * The three role pickers likewise share one position under the role cards.
     */
    private final ColorPickerWidget pickerZombie = new ColorPickerWidget(0xFF5E5E);
    private final ColorPickerWidget pickerKing = new ColorPickerWidget(DEFAULT_COLOR_KING);
    /**
     * Besides highlighting the swatch, any value of 0 or more pushes the role reset button down by
     * a picker height in both render and click code.
     */
    private int activeCrosshairPicker = -1; // -1=none, 0=human, 1=zombie, 2=king

    /** Hauteur unifiée d'une carte de crédits. */
    private static final int CREDIT_CARD_H = 52;

    /**
     * @param parent le screen précédent.
     * @param config instance de {@link ZenaConfig}.
     */
    public ConfigScreen(Screen parent, ZenaConfig config) {
        // Title passed to the base screen; the visible title bar text is drawn separately in
        // drawTitleBar.
        super(Component.literal("ZenaMod Configuration"));
        this.parent = parent;
        this.config = config;
        // Starts the slide-in clock at construction time.
        this.sectionChangeTimeMs = System.currentTimeMillis();
    }

    /**
     * Also runs after a resize, so everything width-dependent is rebuilt here.
     */
    @Override
    protected void init() {
        super.init();
        // Scroll is reset because a new size changes content height and the old offset could
        // exceed the new maxScroll.
        scrollOffset = 0;

        // The field width depends on the screen width, so it is recreated rather than kept.
        rebuildAutoGGField();

        // Sync pickers with config
        pickerA1.setColor(config.getThemeAccent1());
        pickerA2.setColor(config.getThemeAccent2());
        pickerA3.setColor(config.getThemeAccent3());

        // A stored role color of -1 means "follow the theme"; the pickers are seeded with the
        // color actually in effect so they open on what the user sees.
        int humanColor = config.getCrosshairColorHuman();
        int zombieColor = config.getCrosshairColorZombie();
        int kingColor = config.getCrosshairColorKing();
        pickerHuman.setColor(humanColor == -1 ? config.getThemeAccent1() : humanColor);
        pickerZombie.setColor(zombieColor == -1 ? config.getThemeAccent2() : zombieColor);
        pickerKing.setColor(kingColor == -1 ? DEFAULT_COLOR_KING : kingColor);
    }

    /**
     * Removing the previous field first keeps repeated init calls from stacking duplicate widgets.
     * Width is capped at 180 and shrinks on narrow screens: at width 300, contentX is 50 and
     * 300-50-20 gives 230, capped to 180; at width 200 it gives 130.
     */
    private void rebuildAutoGGField() {
        if (autoGGField != null) removeWidget(autoGGField);

        int contentX = SIDEBAR_W + 10;
        int fieldW = Math.min(180, width - contentX - 20);

        // The y of 0 is only a placeholder; renderGeneralSection sets both x and y every frame.
        autoGGField = new EditBox(font, contentX + 4, 0, fieldW, 16,
                Component.literal("Auto GG"));
        // The 50-character cap comes first, so a saved message is not cut to the default 32.
        autoGGField.setMaxLength(50);
        autoGGField.setValue(config.getAutoGGMessage());
        // Each keystroke is written straight into the config through the responder, with no
        // confirm step.
        autoGGField.setResponder(config::setAutoGGMessage);
        // Registered as a renderable widget so the base screen draws it and routes input to it.
        addRenderableWidget(autoGGField);
    }

    // ── Rendu ────────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Fond
        drawBackground(ctx, config);

        // Panneau principal
        int panelX = 0;
        // The slide panel spans the whole window; sidebar, title bar and section content are
        // painted over it in that order.
        int panelY = 0;
        int panelW = width;
        int panelH = height;
        drawSlidePanel(ctx, panelX, panelY, panelW, panelH, config);

        // ── Sidebar ──────────────────────────────────────────────────────
        drawSidebar(ctx, mouseX, mouseY);

        // ── Title bar ────────────────────────────────────────────────────
        drawTitleBar(ctx, mouseX, mouseY);

        // ── Section transition ───────────────────────────────────────────
        float sectionProg = getSectionTransition();

        // ── Content area ─────────────────────────────────────────────────
        int contentX = SIDEBAR_W + 2;
        int contentY = TITLE_BAR_H + 2;
        int contentW = width - contentX - 2;
        int contentH = height - contentY - 2;

        switch (activeSection) {
            case 0 -> renderGeneralSection(ctx, contentX, contentY, contentW, contentH, mouseX, mouseY, sectionProg);
            case 1 -> renderAppearanceSection(ctx, contentX, contentY, contentW, contentH, mouseX, mouseY, sectionProg);
            case 2 -> renderCrosshairSection(ctx, contentX, contentY, contentW, contentH, mouseX, mouseY, sectionProg);
            case 3 -> renderInterfaceSection(ctx, contentX, contentY, contentW, contentH, mouseX, mouseY, sectionProg);
            case 4 -> renderCreditsSection(ctx, contentX, contentY, contentW, contentH, mouseX, mouseY, sectionProg);
        }

        // Hide the editbox when scrolled out of the content area or outside
        // the General section
        if (activeSection == 0) {
            // Hides the field once it lies fully above the content area or starts below it; the 16
            // is the field height used when it was created.
            int fieldY = autoGGField.getY();
            boolean offScreen = fieldY + 16 < contentY || fieldY > contentY + contentH;
            autoGGField.visible = !offScreen;
        } else {
            autoGGField.visible = false;
        }

        // Widgets (seulement ceux actifs — l'EditBox est en position absolue)
        super.extractRenderState(ctx, mouseX, mouseY, delta);

        // Color pickers (Appearance section)
        if (activeSection == 1) {
            // Pickers are drawn last so an open picker overlays the section beneath it; all three
            // are handed to render each frame and ColorPickerWidget decides what a hidden one
            // draws.
            ColorPickerWidget[] appPickers = { pickerA1, pickerA2, pickerA3 };
            for (ColorPickerWidget p : appPickers) {
                p.render(ctx, font, mouseX, mouseY, config);
            }
        } else if (activeSection == 2) {
            ColorPickerWidget[] chPickers = { pickerHuman, pickerZombie, pickerKing };
            for (ColorPickerWidget p : chPickers) {
                p.render(ctx, font, mouseX, mouseY, config);
            }
        }
    }

    // ── Sidebar ──────────────────────────────────────────────────────────────

    private void drawSidebar(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // Icons are spaced 32 px apart starting at y 40, so icon i spans y 40+32i to 60+32i, for
        // example 168 to 188 for Credits; mouseClicked uses the same numbers.
        ctx.fill(0, 0, SIDEBAR_W, height, NeonUI.bgPanel(config));
        // Right border
        ctx.fill(SIDEBAR_W - 1, 0, SIDEBAR_W, height, NeonUI.HAIRLINE);

        int iconSize = 20;
        int startY = 40;

        for (int i = 0; i < SECTION_ICONS.length; i++) {
            int iy = startY + i * (iconSize + 12);
            boolean active = i == activeSection;
            boolean hovered = mouseX >= 0 && mouseX < SIDEBAR_W && mouseY >= iy && mouseY < iy + iconSize;

            // Active indicator
            if (active) {
                // The accent bar extends 2 px above and below the 20 px icon slot.
                NeonUI.drawAccentBarLeft(ctx, 0, iy - 2, iconSize + 4, config.getThemeAccent1());
            }

            // Hover
            if (hovered && !active) {
                ctx.fill(4, iy - 2, SIDEBAR_W - 4, iy + iconSize + 2, NeonUI.withAlpha(0xFFFFFF, 12));
            }

            // Icon text (centered)
            int iconColor = active ? NeonUI.accent1(config) : (hovered ? 0xFFE8E8EE : 0xFFA0A0AB);
            int textW = font.width(SECTION_ICONS[i]);
            // Centers the glyph horizontally in the 40 px column and vertically with (20-8)/2 = 6,
            // treating text as 8 px tall.
            ctx.text(font, SECTION_ICONS[i], (SIDEBAR_W - textW) / 2, iy + (iconSize - 8) / 2, iconColor, false);
        }
    }

    // ── Title bar ────────────────────────────────────────────────────────────

    private void drawTitleBar(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // The title bar starts after the sidebar so the two never overlap.
        int barH = TITLE_BAR_H;

        // Fond
        ctx.fill(SIDEBAR_W, 0, width, barH, NeonUI.withAlpha(config.getThemeBgPanel(), 240));
        // Séparateur bas
        NeonUI.drawSeparator(ctx, SIDEBAR_W, barH - 1, width - SIDEBAR_W, 0);

        // "ZenaMod" + section name
        NeonUI.drawGlowText(ctx, font, "ZenaMod", SIDEBAR_W + 10, 6, 0xFFFFFF);
        String subtitle = SECTION_NAMES[activeSection];
        ctx.text(font, subtitle, SIDEBAR_W + 10, 18, 0xFFA0A0AB, false);

        // Bouton fermer (X)
        int closeX = width - 20;
        // Close box is 16 by 16 at x width-20, y 4; mouseClicked tests the identical rectangle.
        int closeY = 4;
        boolean closeHovered = mouseX >= closeX && mouseX < closeX + 16
                && mouseY >= closeY && mouseY < closeY + 16;
        int closeColor = closeHovered ? NeonUI.DANGER : NeonUI.TEXT_SECONDARY;
        NeonUI.drawGlowText(ctx, font, "X", closeX + 4, closeY + 4, closeColor);
    }

    // ── Section 1 : Général ──────────────────────────────────────────────────

    private void renderGeneralSection(GuiGraphicsExtractor ctx, int cx, int cy, int cw, int ch,
                                      int mx, int my, float prog) {
        // Slides content in from 20 px to the right: progress 0 gives 20, 0.5 gives 10, 1 gives 0.
        // The click handlers leave this offset out, so during the 150 ms transition clicks are
        // tested against the final positions.
        int offsetX = (int) (20 * (1.0f - prog));
        List<Feature> features = ZenamodCommon.getInstance().getFeatureManager().getFeatures();

        // Two columns with the gap counted three times: at cw 356 each card is (356-12)/2 = 172
        // wide.
        int colW = (cw - CARD_GAP * 3) / 2;
        int startX = cx + 4 + offsetX;
        // Scrolling shifts the whole grid up; the same subtraction appears in handleGeneralClick.
        int startY = cy + 4 - scrollOffset;

        int row = 0;
        int col = 0;
        int autoGGCardY = -1;

        // Cards fill row-major, two per row, so feature k lands at column k % 2 and row k / 2.
        for (Feature feature : features) {
            int cardX = startX + col * (colW + CARD_GAP);
            int cardY = startY + row * (CARD_H + CARD_GAP);

            // Cards entirely outside the content area are skipped, though the loop still walks
            // them to keep row and column counts right.
            if (cardY + CARD_H > cy && cardY < cy + ch) {
                drawFeatureCard(ctx, cardX, cardY, colW, CARD_H, feature, mx, my);
            }

            if ("auto_gg".equals(feature.getId())) {
                autoGGCardY = cardY;
            }

            col++;
            if (col >= 2) { col = 0; row++; }
        }

        // Auto GG extra config
        int extraY = startY + ((row + (col > 0 ? 1 : 0)) * (CARD_H + CARD_GAP)) + 4;
        // The field follows the grid and the scroll each frame, 12 px below its label.
        autoGGField.setY(extraY + 12);
        autoGGField.setX(startX + 4);

        // The label and delay text are drawn only while their 40 px block overlaps the content
        // area.
        if (extraY + 40 > cy && extraY < cy + ch) {
            NeonUI.drawGlowText(ctx, font, "Message Auto GG :", startX + 4, extraY, NeonUI.TEXT_SECONDARY);
            String delayText = "Délai : " + config.getAutoGGDelayMs() + " ms";
            ctx.text(font, delayText, startX + 4 + autoGGField.getWidth() + 8, extraY + 14, 0xFF6E6E78, false);
        }

        // Calcul maxScroll
        int totalRows = (features.size() + 1) / 2 + 2;
        int totalH = totalRows * (CARD_H + CARD_GAP) + 50;
        maxScroll = Math.max(0, totalH - ch);
    }

    /**
     * Only draws; the click handler toggles the feature when any part of the card is clicked, not
     * just the switch.
     */
    private void drawFeatureCard(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                                 Feature feature, int mx, int my) {
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;
        boolean enabled = config.isFeatureEnabled(feature.getId());

        // Fond
        int bgColor = hovered ? NeonUI.withAlpha(config.getThemeBgPanel(), 255)
                              : NeonUI.withAlpha(config.getThemeBgPanel(), 208);
        ctx.fill(x, y, x + w, y + h, bgColor);

        // Bordure
        if (hovered) {
            NeonUI.strokeRect(ctx, x, y, w, h, NeonUI.withAlpha(config.getThemeAccent1(), 176));
        } else {
            NeonUI.strokeRect(ctx, x, y, w, h, NeonUI.HAIRLINE);
        }

        // Nom du feature
        String name = feature.getDisplayName();
        int nameColor = enabled ? 0xFFE8E8EE : 0xFF6E6E78;
        // (h - 8) / 2 centers 8 px text, 10 px down for the 28 px card.
        ctx.text(font, name, x + 6, y + (h - 8) / 2, nameColor, false);

        // Toggle switch
        int toggleW = 24;
        int toggleH = 12;
        // The 24 by 12 switch is right-aligned with 6 px margin; the knob sits at the right end
        // when enabled and the left end when disabled.
        int toggleX = x + w - toggleW - 6;
        int toggleY = y + (h - toggleH) / 2;

        if (enabled) {
            ctx.fill(toggleX, toggleY, toggleX + toggleW, toggleY + toggleH, NeonUI.accent1(config));
            ctx.fill(toggleX + toggleW - 10, toggleY + 1, toggleX + toggleW - 1, toggleY + toggleH - 1, 0xFFFFFFFF);
        } else {
            ctx.fill(toggleX, toggleY, toggleX + toggleW, toggleY + toggleH, 0xFF3B3B46);
            ctx.fill(toggleX + 1, toggleY + 1, toggleX + 10, toggleY + toggleH - 1, 0xFFA0A0AB);
        }
    }

    // ── Section 2 : Apparence ────────────────────────────────────────────────

    private void renderAppearanceSection(GuiGraphicsExtractor ctx, int cx, int cy, int cw, int ch,
                                         int mx, int my, float prog) {
        // This section never scrolls, so startY ignores scrollOffset; handleAppearanceClick relies
        // on that.
        int offsetX = (int) (20 * (1.0f - prog));
        int startX = cx + 4 + offsetX;
        int startY = cy + 4;

        // Label
        NeonUI.drawGlowText(ctx, font, "Thème", startX + 4, startY, 0xFFFFFF);
        startY += 16;

        // Preset buttons (4 en grille)
        int presetW = (cw - 20) / 4;
        presetW = Math.min(presetW, 100);

        for (int i = 0; i < PRESET_NAMES.length; i++) {
            int px = startX + i * (presetW + CARD_GAP);
            int py = startY;
            boolean hovered = mx >= px && mx < px + presetW
                    && my >= py && my < py + CARD_H;
            boolean active = config.getThemeAccent1() == PRESET_COLORS[i][0]
                    && config.getThemeAccent2() == PRESET_COLORS[i][1]
                    && config.getThemeAccent3() == PRESET_COLORS[i][2];

            int bg = hovered ? NeonUI.withAlpha(config.getThemeBgPanel(), 255)
                             : NeonUI.withAlpha(config.getThemeBgPanel(), 208);
            ctx.fill(px, py, px + presetW, py + CARD_H, bg);

            if (active) {
                NeonUI.drawNeonBorder(ctx, px, py, presetW, CARD_H, config.getThemeAccent1());
            } else {
                NeonUI.strokeRect(ctx, px, py, presetW, CARD_H, NeonUI.HAIRLINE);
            }

            int tw = font.width(PRESET_NAMES[i]);
            int nameX = px + (presetW - tw) / 2;
            ctx.text(font, PRESET_NAMES[i], nameX, py + 10, active ? 0xFFFFFFFF : 0xFFA0A0AB, false);
        }

        // Moves past the preset row and its 16 px gap; the click handler skips the same CARD_H +
        // 16, plus the 14 below.
        startY += CARD_H + 16;

        // ── Manual color pickers ────────────────────────────────────────
        NeonUI.drawGlowText(ctx, font, "Couleurs", startX + 4, startY, NeonUI.TEXT_SECONDARY);
        startY += 14;

        // 3 color swatches (accent1, accent2, accent3) + BG
        int swatchSize = 20;
        int swatchGap = 12;
        String[] accentLabels = { "A1", "A2", "A3" };
        int[] accentColors = { config.getThemeAccent1(), config.getThemeAccent2(), config.getThemeAccent3() };
        ColorPickerWidget[] appPickers = { pickerA1, pickerA2, pickerA3 };

        for (int i = 0; i < 3; i++) {
            // Swatches sit 10 px in and 32 px apart (20 size + 12 gap), so swatch i starts at
            // startX + 10 + 32i.
            int sx = startX + 10 + i * (swatchSize + swatchGap);
            boolean swatchHovered = mx >= sx && mx < sx + swatchSize
                    && my >= startY && my < startY + swatchSize;
            ctx.fill(sx, startY, sx + swatchSize, startY + swatchSize, 0xFF000000 | accentColors[i]);
            if (swatchHovered || activeAppearancePicker == i) {
                NeonUI.drawNeonBorder(ctx, sx, startY, swatchSize, swatchSize, 0xFFFFFF);
            } else {
                NeonUI.strokeRect(ctx, sx, startY, swatchSize, swatchSize, NeonUI.HAIRLINE);
            }
            ctx.text(font, accentLabels[i], sx + 3, startY + swatchSize + 2, 0xFF6E6E78, false);

            // Position picker to the right of the swatches
            appPickers[i].setPosition(startX + 10 + (swatchSize + swatchGap) * 3 + 10, startY - 6);
        }

        // BG swatch (display only)
        int bgSwatchX = startX + 10 + (swatchSize + swatchGap) * 3;
        ctx.fill(bgSwatchX, startY, bgSwatchX + swatchSize, startY + swatchSize, NeonUI.bgBase(config));
        NeonUI.drawNeonBorder(ctx, bgSwatchX, startY, swatchSize, swatchSize, NeonUI.BORDER);
        ctx.text(font, "BG", bgSwatchX + 3, startY + swatchSize + 2, 0xFF6E6E78, false);

        startY += swatchSize + 18;

        // Bouton reset
        {
            String resetLabel = "Réinitialiser le thème";
            int resetLabelW = font.width(resetLabel) + 12;
            int resetBtnH = 20;
            boolean resetHovered = mx >= startX && mx < startX + resetLabelW
                    && my >= startY && my < startY + resetBtnH;
            int resetBg = resetHovered ? NeonUI.withAlpha(0xFF5E5E, 34)
                                       : NeonUI.withAlpha(config.getThemeBgPanel(), 208);
            ctx.fill(startX, startY, startX + resetLabelW, startY + resetBtnH, resetBg);
            NeonUI.drawNeonBorder(ctx, startX, startY, resetLabelW, resetBtnH,
                    resetHovered ? NeonUI.DANGER : NeonUI.BORDER);
            int resetTw = font.width(resetLabel);
            ctx.text(font, resetLabel, startX + (resetLabelW - resetTw) / 2, startY + 6,
                    resetHovered ? 0xFFFFFFFF : 0xFFA0A0AB, false);
        }

        // Update config from pickers
        if (pickerA1.isVisible()) config.setThemeAccent1(pickerA1.getColor());
        if (pickerA2.isVisible()) config.setThemeAccent2(pickerA2.getColor());
        if (pickerA3.isVisible()) config.setThemeAccent3(pickerA3.getColor());
    }

    // ── Section 3 : Réticule ──────────────────────────────────────────────────

    private void renderCrosshairSection(GuiGraphicsExtractor ctx, int cx, int cy, int cw, int ch,
                                         int mx, int my, float prog) {
        int offsetX = (int) (20 * (1.0f - prog));
        int startX = cx + 4 + offsetX;
        // Unlike Appearance, this section scrolls, so every y below carries -scrollOffset,
        // matching handleCrosshairClick and mouseDragged.
        int startY = cy + 4 - scrollOffset;

        // Calcul maxScroll pour cette section
        int totalContentH = activeCrosshairPicker >= 0 ? 400 : 280;
        maxScroll = Math.max(0, totalContentH - ch);

        // ── Style ──
        NeonUI.drawGlowText(ctx, font, "Style", startX + 4, startY, 0xFFFFFF);
        startY += 14;

        // Style buttons are a quarter of the width minus 20, capped at 80 px.
        int styleW = (cw - 20) / 4;
        styleW = Math.min(styleW, 80);
        String currentStyle = config.getCrosshairStyle();

        for (int i = 0; i < CROSSHAIR_STYLES.length; i++) {
            int sx = startX + i * (styleW + CARD_GAP);
            boolean active = CROSSHAIR_STYLES[i].equals(currentStyle);
            boolean hovered = mx >= sx && mx < sx + styleW && my >= startY && my < startY + CARD_H;

            int bg = hovered ? NeonUI.withAlpha(config.getThemeBgPanel(), 255)
                             : NeonUI.withAlpha(config.getThemeBgPanel(), 208);
            ctx.fill(sx, startY, sx + styleW, startY + CARD_H, bg);
            if (active) {
                NeonUI.drawNeonBorder(ctx, sx, startY, styleW, CARD_H, config.getThemeAccent1());
            } else {
                NeonUI.strokeRect(ctx, sx, startY, styleW, CARD_H, NeonUI.HAIRLINE);
            }

            // Underscores become spaces, so CROSS_DOT is labeled "CROSS DOT"; the stored value
            // keeps the underscore.
            String label = CROSSHAIR_STYLES[i].replace('_', ' ');
            int tw = font.width(label);
            ctx.text(font, label, sx + (styleW - tw) / 2, startY + 10,
                    active ? 0xFFFFFFFF : 0xFFA0A0AB, false);
        }

        startY += CARD_H + 12;

        // ── Taille ──
        NeonUI.drawGlowText(ctx, font, "Taille : " + config.getCrosshairSize(), startX + 4, startY, NeonUI.TEXT_SECONDARY);
        startY += 14;

        int sliderW = Math.min(cw - 16, 200);
        int sliderH = 10;
        // Maps sizes 3 to 10 onto 0 to 1: size 3 gives 0, size 6 gives 3/7 or about 0.43, size 10
        // gives 1. The click and drag handlers invert this mapping.
        float sizeProgress = (config.getCrosshairSize() - 3) / 7.0f;

        NeonUI.drawProgressBar(ctx, startX, startY, sliderW, sliderH, sizeProgress,
                config.getThemeAccent1(), NeonUI.withAlpha(config.getThemeBgPanel(), 192));

        startY += sliderH + 12;

        // ── Glow ──
        boolean glow = config.isCrosshairGlow();
        String glowLabel = "Halo : " + (glow ? "ON" : "OFF");
        int glowCardW = 100;
        boolean glowHovered = mx >= startX && mx < startX + glowCardW
                && my >= startY && my < startY + 22;

        ctx.fill(startX, startY, startX + glowCardW, startY + 22,
                NeonUI.withAlpha(config.getThemeBgPanel(), glowHovered ? 255 : 208));
        NeonUI.strokeRect(ctx, startX, startY, glowCardW, 22, NeonUI.HAIRLINE);

        int glowTw = font.width(glowLabel);
        ctx.text(font, glowLabel, startX + (glowCardW - glowTw) / 2, startY + 7,
                glow ? NeonUI.accent1(config) : 0xFFA0A0AB, false);

        startY += 22 + 12;

        // ── Preview ──
        NeonUI.drawGlowText(ctx, font, "Aperçu", startX + 4, startY, NeonUI.TEXT_SECONDARY);
        startY += 14;

        int previewSize = 60;
        // Centers the 60 px preview box in the content width.
        int previewX = startX + (cw - 8) / 2 - previewSize / 2;
        NeonUI.drawPanel(ctx, previewX, startY, previewSize, previewSize, config);

        // Draw crosshair preview
        int pcx = previewX + previewSize / 2;
        int pcy = startY + previewSize / 2;
        int chSize = config.getCrosshairSize();
        int chColor = NeonUI.accent1(config);
        boolean chGlow = config.isCrosshairGlow();

        // Glow
        if (chGlow) {
            int glowC = NeonUI.withAlpha(config.getThemeAccent1(), 48);
            for (int dy = -chSize - 2; dy <= chSize + 2; dy++) {
                int halfW = (int) Math.sqrt((chSize + 2) * (chSize + 2) - dy * dy);
                ctx.fill(pcx - halfW, pcy + dy, pcx + halfW + 1, pcy + dy + 1, glowC);
            }
        }

        // Style shape
        switch (currentStyle) {
            case "DOT" -> {
                // A square of side 2*(size/2)+1 with integer division, so sizes 4 and 5 both give
                // 5 by 5.
                int half = chSize / 2;
                ctx.fill(pcx - half, pcy - half, pcx + half + 1, pcy + half + 1, chColor);
            }
            case "CIRCLE" -> {
                // Simple circle outline approximation
                for (int dy = -chSize; dy <= chSize; dy++) {
                    int halfW = (int) Math.sqrt(chSize * chSize - dy * dy);
                    ctx.fill(pcx - halfW, pcy + dy, pcx - halfW + 1, pcy + dy + 1, chColor);
                    ctx.fill(pcx + halfW, pcy + dy, pcx + halfW + 1, pcy + dy + 1, chColor);
                }
            }
            case "CROSS_DOT" -> {
                ctx.fill(pcx - chSize, pcy, pcx + chSize + 1, pcy + 1, chColor);
                ctx.fill(pcx, pcy - chSize, pcx + 1, pcy + chSize + 1, chColor);
                // The center square has half-width size / 3, never below 1: size 4 gives 1, a 3 by
                // 3 square.
                int half = Math.max(1, chSize / 3);
                ctx.fill(pcx - half, pcy - half, pcx + half + 1, pcy + half + 1, chColor);
            }
            default -> {
                // Each arm reaches size pixels from the center plus the center pixel, so the cross
                // spans 2*size + 1.
                ctx.fill(pcx - chSize, pcy, pcx + chSize + 1, pcy + 1, chColor);
                ctx.fill(pcx, pcy - chSize, pcx + 1, pcy + chSize + 1, chColor);
            }
        }

        startY += previewSize + 12;

        // ── Role colors ──
        NeonUI.drawGlowText(ctx, font, "Couleurs par rôle", startX + 4, startY, NeonUI.TEXT_SECONDARY);
        startY += 14;

        String[] roleNames = { "Humain", "Zombie", "Roi" };
        // -1 for human or zombie falls back to the current theme accent 1 or 2, and for king to
        // DEFAULT_COLOR_KING, matching how init seeds the pickers.
        int[] roleColors = {
                config.getCrosshairColorHuman() == -1 ? config.getThemeAccent1() : config.getCrosshairColorHuman(),
                config.getCrosshairColorZombie() == -1 ? config.getThemeAccent2() : config.getCrosshairColorZombie(),
                config.getCrosshairColorKing() == -1 ? DEFAULT_COLOR_KING : config.getCrosshairColorKing()
        };
        ColorPickerWidget[] chPickers = { pickerHuman, pickerZombie, pickerKing };

        // Role cards take a third of the width minus 16, capped at 90 px.
        int roleCardW = (cw - 16) / 3;
        roleCardW = Math.min(roleCardW, 90);

        for (int i = 0; i < 3; i++) {
            int rx = startX + i * (roleCardW + CARD_GAP);
            // The swatch is a 12 by 12 box inset 4 px into the card; handleCrosshairClick tests
            // the identical box.
            boolean swatchHovered = mx >= rx + 4 && mx < rx + 4 + 12
                    && my >= startY + 4 && my < startY + 4 + 12;

            NeonUI.drawPanel(ctx, rx, startY, roleCardW, 30, config);
            ctx.fill(rx + 4, startY + 4, rx + 4 + 12, startY + 4 + 12, 0xFF000000 | roleColors[i]);
            if (swatchHovered || activeCrosshairPicker == i) {
                NeonUI.drawNeonBorder(ctx, rx + 4, startY + 4, 12, 12, 0xFFFFFF);
            }
            ctx.text(font, roleNames[i], rx + 20, startY + 6, 0xFFE8E8EE, false);

            // Position picker under the role cards
            chPickers[i].setPosition(startX, startY + 36);
        }

        startY += 36;

        // Bouton reset rôle
        int resetBtnY = startY + (activeCrosshairPicker >= 0 ? chPickers[0].getHeight() + 8 : 8);
        String resetChLabel = "Réinitialiser";
        int resetChW = font.width(resetChLabel) + 12;
        int resetChH = 20;
        boolean resetChHovered = mx >= startX && mx < startX + resetChW
                && my >= resetBtnY && my < resetBtnY + resetChH;
        int resetChBg = resetChHovered ? NeonUI.withAlpha(0xFF5E5E, 34)
                                        : NeonUI.withAlpha(config.getThemeBgPanel(), 208);
        ctx.fill(startX, resetBtnY, startX + resetChW, resetBtnY + resetChH, resetChBg);
        NeonUI.drawNeonBorder(ctx, startX, resetBtnY, resetChW, resetChH,
                resetChHovered ? NeonUI.DANGER : NeonUI.BORDER);
        ctx.text(font, resetChLabel, startX + 6, resetBtnY + 6,
                resetChHovered ? 0xFFFFFFFF : 0xFFA0A0AB, false);

        // Update config from pickers
        if (pickerHuman.isVisible()) config.setCrosshairColorHuman(pickerHuman.getColor());
        if (pickerZombie.isVisible()) config.setCrosshairColorZombie(pickerZombie.getColor());
        if (pickerKing.isVisible()) config.setCrosshairColorKing(pickerKing.getColor());
    }

    // ── Section 4 : Interface ────────────────────────────────────────────────

    private void renderInterfaceSection(GuiGraphicsExtractor ctx, int cx, int cy, int cw, int ch,
                                        int mx, int my, float prog) {
        // Static layout with no scroll; handleInterfaceClick skips 4 + 16 + 12 + 12 + 20 = 64 px
        // to reach the button top.
        int offsetX = (int) (20 * (1.0f - prog));
        int startX = cx + 4 + offsetX;
        int startY = cy + 4;

        NeonUI.drawGlowText(ctx, font, "Interface", startX + 4, startY, 0xFFFFFF);
        startY += 16;

        ctx.text(font, "Déplace les éléments du HUD", startX + 4, startY, 0xFFA0A0AB, false);
        startY += 12;
        ctx.text(font, "à l'écran en glisser-déposer.", startX + 4, startY, 0xFFA0A0AB, false);
        startY += 20;

        // Grand bouton "Modifier les positions"
        int btnW = 180;
        int btnH = 30;
        boolean btnHovered = mx >= startX && mx < startX + btnW
                && my >= startY && my < startY + btnH;

        int bg = btnHovered ? NeonUI.withAlpha(config.getThemeAccent1(), 34)
                            : NeonUI.withAlpha(config.getThemeBgPanel(), 224);
        ctx.fill(startX, startY, startX + btnW, startY + btnH, bg);
        NeonUI.drawNeonBorder(ctx, startX, startY, btnW, btnH,
                btnHovered ? config.getThemeAccent1() : NeonUI.BORDER);

        String btnText = "Modifier les positions";
        int btw = font.width(btnText);
        NeonUI.drawGlowText(ctx, font, btnText, startX + (btnW - btw) / 2, startY + (btnH - 8) / 2,
                btnHovered ? config.getThemeAccent1() : NeonUI.TEXT_PRIMARY);
    }

    // ── Section 5 : Crédits ──────────────────────────────────────────────────

    private void renderCreditsSection(GuiGraphicsExtractor ctx, int cx, int cy, int cw, int ch,
                                      int mx, int my, float prog) {
        int offsetX = (int) (20 * (1.0f - prog));
        int startX = cx + 4 + offsetX;
        int startY = cy + 4;

        NeonUI.drawGlowText(ctx, font, "Crédits", startX + 4, startY, 0xFFFFFF);
        startY += 16;

        ctx.text(font, "ZenaMod — développé par dev-exemple pour Evrenor.", startX + 4, startY, 0xFFA0A0AB, false);
        startY += 12;
        ctx.text(font, "Ce mod intègre les projets open source suivants :", startX + 4, startY, 0xFFA0A0AB, false);
        startY += 18;

        // Cards are at most 300 px wide and narrow by the slide offset.
        int cardW = Math.min(300, cw - 8 - offsetX);
        // Cards stack every 60 px (52 high plus 8 gap); handleCreditsClick steps by the same
        // amount.
        for (String[] entry : CREDITS_ENTRIES) {
            boolean hovered = mx >= startX && mx < startX + cardW
                    && my >= startY && my < startY + CREDIT_CARD_H;
            int bg = hovered ? NeonUI.withAlpha(config.getThemeAccent1(), 34)
                             : NeonUI.withAlpha(config.getThemeBgPanel(), 224);
            ctx.fill(startX, startY, startX + cardW, startY + CREDIT_CARD_H, bg);
            NeonUI.drawNeonBorder(ctx, startX, startY, cardW, CREDIT_CARD_H,
                    hovered ? config.getThemeAccent1() : NeonUI.BORDER);

            NeonUI.drawGlowText(ctx, font, entry[0], startX + 8, startY + 6,
                    hovered ? config.getThemeAccent1() : 0xFFFFFF);
            ctx.text(font, entry[1], startX + 8, startY + 18, 0xFFE8E8EE, false);
            ctx.text(font, entry[2], startX + 8, startY + 29, 0xFFA0A0AB, false);

            // Only the shown text drops the scheme; openCreditLink receives the full URL.
            String linkLabel = entry[3].replace("https://", "");
            ctx.text(font, linkLabel, startX + 8, startY + 40,
                    hovered ? (0xFF000000 | config.getThemeAccent1()) : 0xFFA0A0AB, false);

            // Advances to the next card so the footer lands below the last one.
            startY += CREDIT_CARD_H + 8;
        }

        ctx.text(font, "Merci à eux ! Clique sur une carte pour ouvrir le projet.",
                startX + 4, startY + 4, 0xFFA0A0AB, false);
    }

    /** Carte de crédit cliquée → ouvre le lien en externe avec confirmation. */
    private void handleCreditsClick(int mx, int my, int cx, int cy, int cw) {
        // Les coordonnées des cartes doivent correspondre à renderCreditsSection :
        //   titre(16) + texte(12) + texte(18) avant la première carte.
        int startX = cx + 4;
        // cy + 50 is where the first card starts once the slide has finished, so the first card
        // answers clicks between cy + 50 and cy + 102; offsetX is not applied here.
        int startY = cy + 4 + 16 + 12 + 18;
        int cardW = Math.min(300, cw - 8);

        for (String[] entry : CREDITS_ENTRIES) {
            if (mx >= startX && mx < startX + cardW
                    && my >= startY && my < startY + CREDIT_CARD_H) {
                // Returns after the first hit so one click opens at most one link.
                openCreditLink(entry[3]);
                return;
            }
            startY += CREDIT_CARD_H + 8;
        }
    }

    /** Demande confirmation puis ouvre le lien côté OS (pas dans le client). */
    private void openCreditLink(String url) {
        // The confirm screen replaces this one; its callback runs after the user chooses.
        Minecraft mc = Minecraft.getInstance();
        Screen self = this;
        ZenCompat.setScreen(mc, new ConfirmLinkScreen(confirmed -> {
            // Reprendre la main sur l'écran des crédits quoi qu'il arrive
            ZenCompat.setScreen(mc, self);
            if (confirmed) {
                try {
                    // Any exception from opening the link is swallowed, leaving the user on this
                    // screen with no message.
                    Util.getPlatform().openUri(url);
                } catch (Throwable ignored) {}
            }
        }, url, true));
    }

    // ── Section transition ──────────────────────────────────────────────────

    private float getSectionTransition() {
        // Time since the last section change; at 150 ms or later the slide has ended.
        long elapsed = System.currentTimeMillis() - sectionChangeTimeMs;
        long duration = 150; // 150ms
        if (elapsed >= duration) return 1.0f;
        float t = (float) elapsed / duration;
        // easeOutCubic
        float inv = 1.0f - t;
        // easeOutCubic, 1 - (1 - t)³: at t 0.5, inv is 0.5 and the result is 1 - 0.125 = 0.875, so
        // most of the motion happens early.
        return 1.0f - inv * inv * inv;
    }

    // ── Interactions ─────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The base screen gets the click first so the edit box can take focus; if it consumes the
        // click nothing below runs.
        double mouseX = event.x();
        double mouseY = event.y();
        // Let the editbox handle click first (focus / text cursor)
        if (super.mouseClicked(event, doubleClick)) return true;

        // Fractional coordinates are truncated so every hit test below works on whole pixels.
        int mx = (int) mouseX;
        int my = (int) mouseY;

        // Close button
        int closeX = width - 20;
        int closeY = 4;
        // Same 16 by 16 box that drawTitleBar highlights.
        if (mx >= closeX && mx < closeX + 16 && my >= closeY && my < closeY + 16) {
            onClose();
            return true;
        }

        // Sidebar section click
        if (mx >= 0 && mx < SIDEBAR_W) {
            int iconSize = 20;
            int startY = 40;
            for (int i = 0; i < SECTION_ICONS.length; i++) {
                int iy = startY + i * (iconSize + 12);
                if (my >= iy && my < iy + iconSize) {
                    // The Interface icon opens the editor screen directly and leaves activeSection
                    // unchanged.
                    if (i == 3) {
                        openInterfaceEditor();
                        return true;
                    }
                    // Clicking the current section does nothing; switching resets scroll, restarts
                    // the slide and hides all six pickers so none stays open in a section where it
                    // is not drawn.
                    if (i != activeSection) {
                        activeSection = i;
                        scrollOffset = 0;
                        sectionChangeTimeMs = System.currentTimeMillis();
                        // Close pickers on section change
                        pickerA1.setVisible(false);
                        pickerA2.setVisible(false);
                        pickerA3.setVisible(false);
                        pickerHuman.setVisible(false);
                        pickerZombie.setVisible(false);
                        pickerKing.setVisible(false);
                        activeAppearancePicker = -1;
                        activeCrosshairPicker = -1;
                    }
                    return true;
                }
            }
            return true;
        }

        // Content area clicks
        int contentX = SIDEBAR_W + 2;
        int contentY = TITLE_BAR_H + 2;
        int contentW = width - contentX - 2;
        int contentH = height - contentY - 2;

        // Each handler receives the content rectangle recomputed exactly as in extractRenderState.
        switch (activeSection) {
            case 0 -> handleGeneralClick(mx, my, contentX, contentY, contentW, contentH);
            case 1 -> handleAppearanceClick(mx, my, contentX, contentY, contentW);
            case 2 -> handleCrosshairClick(mx, my, contentX, contentY, contentW);
            case 3 -> handleInterfaceClick(mx, my, contentX, contentY, contentW);
            case 4 -> handleCreditsClick(mx, my, contentX, contentY, contentW);
        }

        // Content clicks are always reported as handled, even when nothing was hit.
        return true;
    }

    /**
     * Rebuilds the grid of renderGeneralSection, including -scrollOffset but not the slide offset,
     * and flips the enabled flag of the first card under the pointer.
     */
    private void handleGeneralClick(int mx, int my, int cx, int cy, int cw, int ch) {
        List<Feature> features = ZenamodCommon.getInstance().getFeatureManager().getFeatures();
        int colW = (cw - CARD_GAP * 3) / 2;
        int startX = cx + 4;
        int startY = cy + 4 - scrollOffset;

        int row = 0;
        int col = 0;
        for (Feature feature : features) {
            int cardX = startX + col * (colW + CARD_GAP);
            int cardY = startY + row * (CARD_H + CARD_GAP);

            if (mx >= cardX && mx < cardX + colW && my >= cardY && my < cardY + CARD_H) {
                boolean current = config.isFeatureEnabled(feature.getId());
                config.setFeatureEnabled(feature.getId(), !current);
                return;
            }

            col++;
            if (col >= 2) { col = 0; row++; }
        }
    }

    /**
     * Open pickers are tested first so clicks inside a picker do not fall through to the swatches
     * or presets drawn under it. Button 0 is passed to the picker whatever button was pressed.
     */
    private void handleAppearanceClick(int mx, int my, int cx, int cy, int cw) {
        // Check color pickers first
        ColorPickerWidget[] appPickers = { pickerA1, pickerA2, pickerA3 };
        for (int i = 0; i < appPickers.length; i++) {
            if (appPickers[i].isVisible() && appPickers[i].mouseClicked(mx, my, 0)) {
                // A picker may hide itself while handling the click; the index is then cleared so
                // the swatch highlight goes away.
                if (!appPickers[i].isVisible()) {
                    activeAppearancePicker = -1;
                }
                return;
            }
        }

        int startX = cx + 4;
        // cy + 20 equals the render's startY after the 16 px label, without the slide offset.
        int startY = cy + 4 + 16; // skip "Thème" label

        // Preset buttons
        int presetW = (cw - 20) / 4;
        presetW = Math.min(presetW, 100);

        for (int i = 0; i < PRESET_NAMES.length; i++) {
            int px = startX + i * (presetW + CARD_GAP);
            if (mx >= px && mx < px + presetW && my >= startY && my < startY + CARD_H) {
                // Presets write the config and reseed the pickers so a picker opened afterwards
                // starts from the preset color.
                config.setThemeAccent1(PRESET_COLORS[i][0]);
                config.setThemeAccent2(PRESET_COLORS[i][1]);
                config.setThemeAccent3(PRESET_COLORS[i][2]);
                // Sync pickers
                pickerA1.setColor(PRESET_COLORS[i][0]);
                pickerA2.setColor(PRESET_COLORS[i][1]);
                pickerA3.setColor(PRESET_COLORS[i][2]);
                return;
            }
        }

        // Skips the preset row (28), its gap (16) and the "Couleurs" label (14), 58 px in all, to
        // reach the swatch row.
        startY += CARD_H + 16 + 14; // skip to swatches

        // Manual color swatches
        int swatchSize = 20;
        int swatchGap = 12;

        // Clicking a swatch hides the other two pickers and toggles this one, so at most one
        // appearance picker is open.
        for (int i = 0; i < 3; i++) {
            int sx = startX + 10 + i * (swatchSize + swatchGap);
            if (mx >= sx && mx < sx + swatchSize && my >= startY && my < startY + swatchSize) {
                // Close other pickers
                for (int j = 0; j < 3; j++) {
                    if (j != i) appPickers[j].setVisible(false);
                }
                // Toggle this picker
                boolean wasVisible = appPickers[i].isVisible();
                appPickers[i].setVisible(!wasVisible);
                activeAppearancePicker = wasVisible ? -1 : i;
                return;
            }
        }

        // Skips the swatch, its label and gap, matching the render's swatchSize + 18.
        startY += swatchSize + 18;

        // Bouton reset
        {
            String resetLabel = "Réinitialiser le thème";
            int resetLabelW = font.width(resetLabel) + 12;
            int resetBtnH = 20;
            if (mx >= startX && mx < startX + resetLabelW && my >= startY && my < startY + resetBtnH) {
                // Reset restores both background colors as well as the accents, reseeds the
                // pickers and closes them.
                config.setThemeAccent1(DEFAULT_ACCENT1);
                config.setThemeAccent2(DEFAULT_ACCENT2);
                config.setThemeAccent3(DEFAULT_ACCENT3);
                config.setThemeBgBase(DEFAULT_BG_BASE);
                config.setThemeBgPanel(DEFAULT_BG_PANEL);
                pickerA1.setColor(DEFAULT_ACCENT1);
                pickerA2.setColor(DEFAULT_ACCENT2);
                pickerA3.setColor(DEFAULT_ACCENT3);
                for (ColorPickerWidget p : appPickers) p.setVisible(false);
                activeAppearancePicker = -1;
            }
        }
    }

    private void handleCrosshairClick(int mx, int my, int cx, int cy, int cw) {
        // mouseClicked reçoit les coordonnées écran ; les pickers et le contenu
        // sont dessinés avec le même -scrollOffset → on factorise ici comme
        // renderCrosshairSection le fait (startY commence à -scrollOffset).
        cy -= scrollOffset;

        // Check color pickers first
        ColorPickerWidget[] chPickers = { pickerHuman, pickerZombie, pickerKing };
        for (int i = 0; i < chPickers.length; i++) {
            if (chPickers[i].isVisible() && chPickers[i].mouseClicked(mx, my, 0)) {
                if (!chPickers[i].isVisible()) {
                    activeCrosshairPicker = -1;
                }
                return;
            }
        }

        int startX = cx + 4;
        // cy + 18 is the style row: 4 px margin plus the 14 px "Style" label.
        int startY = cy + 4 + 14; // skip "Style" label

        // Style buttons
        int styleW = (cw - 20) / 4;
        styleW = Math.min(styleW, 80);

        // Sets the style from the button under the pointer; the preview and the active border
        // follow on the next frame.
        for (int i = 0; i < CROSSHAIR_STYLES.length; i++) {
            int sx = startX + i * (styleW + CARD_GAP);
            if (mx >= sx && mx < sx + styleW && my >= startY && my < startY + CARD_H) {
                config.setCrosshairStyle(CROSSHAIR_STYLES[i]);
                return;
            }
        }

        startY += CARD_H + 12;
        // Moves past the style row and its 12 px gap, then the 14 px size label, to reach the
        // slider.
        startY += 14; // skip size label

        // Size slider - click or drag to set value
        int sliderW = Math.min(cw - 16, 200);
        int sliderH = 10;
        // Ratio times 7 rounded, plus 3: with a 200 px slider, a click 100 px in gives 0.5,
        // round(3.5) = 4, size 7. Since mx stays below startX + sliderW, the ratio stays below 1
        // and sizes stay from 3 to 10.
        if (mx >= startX && mx < startX + sliderW && my >= startY && my < startY + sliderH) {
            float ratio = (float) (mx - startX) / sliderW;
            int newSize = 3 + Math.round(ratio * 7);
            config.setCrosshairSize(newSize);
            return;
        }
        startY += sliderH + 12;

        // Glow toggle
        int glowCardW = 100;
        // Toggle box is 100 by 22 px, the same as the Halo card drawn in renderCrosshairSection.
        if (mx >= startX && mx < startX + glowCardW && my >= startY && my < startY + 22) {
            config.setCrosshairGlow(!config.isCrosshairGlow());
            return;
        }
        // These skips mirror the render's increments: glow 22 + 12, preview label 14, preview 60 +
        // 12, role label 14.
        startY += 22 + 12;
        startY += 14; // skip preview label

        int previewSize = 60;
        startY += previewSize + 12;
        startY += 14; // skip role colors label

        // Role color swatches
        int roleCardW = (cw - 16) / 3;
        roleCardW = Math.min(roleCardW, 90);

        for (int i = 0; i < 3; i++) {
            int rx = startX + i * (roleCardW + CARD_GAP);
            // Tests the 12 by 12 swatch inset 4 px into each role card, as drawn.
            if (mx >= rx + 4 && mx < rx + 4 + 12 && my >= startY + 4 && my < startY + 4 + 12) {
                // Close other chPickers
                for (int j = 0; j < 3; j++) {
                    if (j != i) chPickers[j].setVisible(false);
                }
                boolean wasVisible = chPickers[i].isVisible();
                // A human or zombie color that follows the theme opens on the current accent.
                if (!wasVisible && i < 2 && (i == 0 ? config.getCrosshairColorHuman() : config.getCrosshairColorZombie()) == -1)
                    chPickers[i].setColor(i == 0 ? config.getThemeAccent1() : config.getThemeAccent2());
                chPickers[i].setVisible(!wasVisible);
                // Opening a picker records its index, which also moves the reset button down on
                // the next frame.
                activeCrosshairPicker = wasVisible ? -1 : i;
                return;
            }
        }

        // Bouton reset rôle
        startY += 36;
        // Uses the same rule as the render, so the button is only found where it was drawn when
        // the picker state has not changed in between.
        int resetBtnY = startY + (activeCrosshairPicker >= 0 ? chPickers[0].getHeight() + 8 : 8);
        String resetChLabel = "Réinitialiser";
        int resetChW = font.width(resetChLabel) + 12;
        int resetChH = 20;
        if (mx >= startX && mx < startX + resetChW && my >= resetBtnY && my < resetBtnY + resetChH) {
            // Storing -1 returns human and zombie to following the theme accents and king to
            // DEFAULT_COLOR_KING; the pickers are reseeded with those effective colors and closed.
            config.setCrosshairColorHuman(-1);
            config.setCrosshairColorZombie(-1);
            config.setCrosshairColorKing(-1);
            pickerHuman.setColor(config.getThemeAccent1());
            pickerZombie.setColor(config.getThemeAccent2());
            pickerKing.setColor(DEFAULT_COLOR_KING);
            for (ColorPickerWidget p : chPickers) p.setVisible(false);
            activeCrosshairPicker = -1;
        }
    }

    private void handleInterfaceClick(int mx, int my, int cx, int cy, int cw) {
        int startX = cx + 4;
        // Skips the title (16), two text lines (12 and 12) and a 20 px gap, 64 px after the 4 px
        // margin, matching renderInterfaceSection without the slide offset.
        int startY = cy + 4 + 16 + 12 + 12 + 20; // skip text

        int btnW = 180;
        int btnH = 30;
        if (mx >= startX && mx < startX + btnW && my >= startY && my < startY + btnH) {
            openInterfaceEditor();
        }
    }

    private void openInterfaceEditor() {
        // Finds the HUD and compass renderers by scanning the feature list, with a later match
        // overriding an earlier one. If either is missing or no client is attached, the click does
        // nothing.
        ZenamodCommon inst = ZenamodCommon.getInstance();
        HudRenderer hudR = null;
        CompassRenderer compassR = null;
        for (Feature f : inst.getFeatureManager().getFeatures()) {
            if (f instanceof HudOverlay) hudR = ((HudOverlay) f).getRenderer();
            if (f instanceof CompassOverlay) compassR = ((CompassOverlay) f).getRenderer();
        }
        if (hudR != null && compassR != null && minecraft != null) {
            // This screen is passed as the editor's parent so it can return here.
            ZenCompat.setScreen(minecraft, new InterfaceEditScreen(
                    this, config, inst.getGameState(),
                    hudR, compassR));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only General and Crosshair scroll. Each wheel unit moves 16 px, and a positive amount
        // scrolls up: offset 40 with amount 1 becomes 24. The result is clamped between 0 and the
        // maxScroll left by the last render.
        if (activeSection == 0 || activeSection == 2) {
            scrollOffset -= (int) (verticalAmount * 16);
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only pickers of the visible section get the release; the first to report handling it
        // stops the search, otherwise the base screen handles it.
        if (activeSection == 1) {
            ColorPickerWidget[] pickers = { pickerA1, pickerA2, pickerA3 };
            for (ColorPickerWidget p : pickers) {
                if (p.mouseReleased()) return true;
            }
        } else if (activeSection == 2) {
            ColorPickerWidget[] pickers = { pickerHuman, pickerZombie, pickerKing };
            for (ColorPickerWidget p : pickers) {
                if (p.mouseReleased()) return true;
            }
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Color pickers
        if (activeSection == 1) {
            ColorPickerWidget[] pickers = { pickerA1, pickerA2, pickerA3 };
            for (ColorPickerWidget p : pickers) {
                if (p.mouseDragged((int) mouseX, (int) mouseY)) return true;
            }
        } else if (activeSection == 2) {
            ColorPickerWidget[] pickers = { pickerHuman, pickerZombie, pickerKing };
            for (ColorPickerWidget p : pickers) {
                if (p.mouseDragged((int) mouseX, (int) mouseY)) return true;
            }
        }

        // Picker drags take priority; only a left-button drag not taken by a picker reaches the
        // size slider.
        if (activeSection == 2 && button == 0) {
            int cx = SIDEBAR_W + 2;
            int cw = width - cx - 2;
            int startX = cx + 4;
            int sliderW = Math.min(cw - 16, 200);
            // Drag the size slider (drawn with the section's scroll offset)
            int cy = TITLE_BAR_H + 2;
            // The slider top is cy + 4 + 14 + CARD_H + 12 + 14 = cy + 72, minus the scroll; with
            // cy 32 and no scroll that is y 104, the same spot the render draws.
            int sliderY = cy + 4 + 14 + CARD_H + 12 + 14 - scrollOffset;
            int sliderH = 10;
            // Drags within 4 px above or below the slider count, and x is not bounded; the ratio
            // is clamped instead, so dragging past either end gives size 3 or 10.
            if (mouseY >= sliderY - 4 && mouseY < sliderY + sliderH + 4) {
                float ratio = (float) (mouseX - startX) / sliderW;
                ratio = Math.max(0, Math.min(1, ratio));
                int newSize = 3 + Math.round(ratio * 7);
                config.setCrosshairSize(newSize);
                return true;
            }
        }

        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public void onClose() {
        // Saving happens before the screen switch, for both the close box and any other caller of
        // onClose.
        config.save();
        if (minecraft != null) ZenCompat.setScreen(minecraft, parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen instead of pausing it.
        return false;
    }
}
