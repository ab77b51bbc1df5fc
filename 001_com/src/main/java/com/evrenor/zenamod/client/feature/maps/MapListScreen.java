/*
 * Draws a two-pane popup: a scrollable, optionally filtered list of map cards on the left and the
 * details of the clicked map on the right, all read from MapDataCache on every frame.
 * computeLayout, run from init, fixes the panel and list geometry that drawing, clicking and
 * scrolling share. extractRenderState also stores the close and filter button rectangles and
 * clamps scrollOffset, and mouseClicked tests against those stored values after undoing the same
 * slide offset, so click hit tests rely on a frame having been drawn. The filter keeps only maps
 * whose player range contains the current online count, and toggling it resets scroll and
 * selection.
 */
package com.evrenor.zenamod.client.feature.maps;

import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.ui.ImageCache;
import com.evrenor.zenamod.client.ui.NeonScreen;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.compat.ZenDraw;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class MapListScreen extends NeonScreen {

    private static final int COLOR_GOLD   = 0xF59E0B;
    private static final int COLOR_BLUE   = 0x3B82F6;
    private static final int COLOR_GREEN  = 0x2ECC71;
    private static final int COLOR_DIM    = 0xA0A0AB;
    private static final int COLOR_GRAY   = 0x6E6E78;
    private static final int COLOR_WHITE  = 0xFFFFFF;
    private static final int CARD_HEIGHT  = 50;
    private static final int CARD_GAP     = 3;
    private static final int TITLE_HEIGHT = 30;
    private static final int FILTER_BTN_HEIGHT = 18;
    private static final int PADDING = 8;

    /**
     * When true, getFilteredMaps keeps only maps whose min-max player range includes the online
     * count.
     */
    private boolean filterJouables = false;
    /**
     * Pixels the list is scrolled down; clamped to the range 0 to maxScroll on each frame and each
     * wheel event.
     */
    private int scrollOffset = 0;
    /**
     * Cards are highlighted by comparing mapName, not by reference; the detail pane draws this
     * held entry itself rather than a fresh one from the cache.
     */
    private MapEntry selectedMap = null;

    /**
     * Set by computeLayout from the screen size and read by drawing, clicking and scrolling.
     */
    private int panelX, panelY, panelW, panelH;
    private int leftW, rightW, rightX;
    private int listStartY, listAreaHeight;
    /**
     * Rewritten on each frame by extractRenderState and read by mouseClicked; they stay zero until
     * the first frame is drawn.
     */
    private int filterBtnX, filterBtnY, filterBtnW, filterBtnH;
    private int closeBtnX, closeBtnY, closeBtnW, closeBtnH;

    public MapListScreen() {
        super(Component.literal("Maps Infecté"));
    }

    private ZenaConfig config() {
        return ZenamodCommon.getInstance().getConfig();
    }

    /**
     * A positive server-reported count wins; otherwise the size of the client connection's player
     * list is used, and 0 when there is no connection.
     */
    private int getOnlinePlayerCount() {
        int serverCount = MapDataCache.getRealPlayerCount();
        if (serverCount > 0) return serverCount;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            return mc.getConnection().getOnlinePlayers().size();
        }
        return 0;
    }

    /**
     * Unfiltered, the cached list itself is returned; the range test is inclusive, e.g. with 12
     * online a 4-12 map stays and a 13-20 map is dropped.
     */
    private List<MapEntry> getFilteredMaps() {
        List<MapEntry> all = MapDataCache.getMaps();
        if (!filterJouables) return all;
        int online = getOnlinePlayerCount();
        return all.stream()
                .filter(m -> m.minPlayer() <= online && m.maxPlayer() >= online)
                .toList();
    }

    @Override
    protected void init() {
        super.init();
        // Geometry is derived from the current width and height, so it is recomputed on each init
        // before any render or input handler reads it.
        computeLayout();
    }

    private void computeLayout() {
        // The panel takes 88% and 85% of the screen but leaves at least 5 px on each side; e.g.
        // height 300 gives panelH min(255, 290) = 255 and panelY 22.
        panelW = Math.min((int) (width * 0.88), width - 10);
        panelH = Math.min((int) (height * 0.85), height - 10);
        panelX = (width - panelW) / 2;
        panelY = Math.max(5, (height - panelH) / 2);

        // The list pane gets 68% of the panel and the detail pane the rest minus a 2 px gutter;
        // e.g. panelW 352 gives leftW 239 and rightW 111.
        leftW = (int) (panelW * 0.68);
        rightW = panelW - leftW - 2;
        rightX = panelX + leftW + 2;

        // The list starts under the title band, filter row, padding and 4 px; with panelY 22 and
        // panelH 255 that is 82, leaving listAreaHeight 22 + 255 - 82 - 8 = 187.
        listStartY = panelY + TITLE_HEIGHT + FILTER_BTN_HEIGHT + PADDING + 4;
        listAreaHeight = panelY + panelH - listStartY - PADDING;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ZenaConfig cfg = config();
        float progress = getOpenProgress();
        // Content is drawn lower while the screen opens, e.g. progress 0.5 gives 10 px;
        // mouseClicked subtracts the same amount from the click.
        int slideOffset = (int) ((1f - progress) * 20);

        // Drawn before the matrix push, so the background does not slide.
        drawBackground(ctx, cfg);

        // Apply slide transform
        ctx.pose().pushMatrix();
        ctx.pose().translate(0, slideOffset);

        // Main panel
        NeonUI.drawPanel(ctx, panelX, panelY, panelW, panelH, cfg);

        // Title centered over left half
        NeonUI.drawCenteredGlowText(ctx, font, "MAPS INFECTÉ", panelX + leftW / 2, panelY + 10, COLOR_GOLD);

        // X close button
        closeBtnW = 16;
        closeBtnH = 16;
        closeBtnX = panelX + panelW - closeBtnW - 6;
        closeBtnY = panelY + 6;
        // Both bounds are inclusive, so the hover area of the 16 px button is 17 by 17 pixels.
        boolean closeHover = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH;
        drawCloseButton(ctx, closeBtnX, closeBtnY, closeBtnW, closeBtnH, closeHover, cfg);

        // Filter button
        String filterLabel = filterJouables ? "Jouables" : "Toutes";
        // Width follows the label plus 6 px on each side, so the button and the count text after
        // it shift when the label switches between "Toutes" and "Jouables".
        filterBtnW = font.width(filterLabel) + 12;
        filterBtnH = FILTER_BTN_HEIGHT;
        filterBtnX = panelX + PADDING;
        filterBtnY = panelY + TITLE_HEIGHT + 2;
        boolean filterHover = mouseX >= filterBtnX && mouseX <= filterBtnX + filterBtnW
                && mouseY >= filterBtnY && mouseY <= filterBtnY + filterBtnH;
        drawFilterButton(ctx, filterBtnX, filterBtnY, filterBtnW, filterBtnH, filterLabel, filterJouables, filterHover, cfg);

        // Player count indicator
        int online = getOnlinePlayerCount();
        String countText = online + " joueurs en ligne";
        NeonUI.drawGlowText(ctx, font, countText, filterBtnX + filterBtnW + 8, filterBtnY + 5, COLOR_DIM);

        // Separator under filter row extending to left panel edge
        NeonUI.drawSeparator(ctx, panelX + 4, listStartY - 3, leftW - 8, cfg.getThemeAccent1());

        // Left panel: scrollable map list
        List<MapEntry> maps = getFilteredMaps();
        int totalContentHeight = maps.size() * (CARD_HEIGHT + CARD_GAP);
        int maxScroll = Math.max(0, totalContentHeight - listAreaHeight);
        // Clamping on every frame keeps the offset valid when the list shrinks after a filter or
        // cache change; e.g. 5 maps give 5 * 53 = 265 px of content and, with a 187 px area,
        // maxScroll 78.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // Scissor en coordonnées GUI via l'extracteur : le rendu est différé, un scissor GL posé
        // ici ne couvrirait aucun dessin.
        int visibleY = listStartY;
        ctx.enableScissor(panelX, visibleY, panelX + leftW, visibleY + listAreaHeight);

        for (int i = 0; i < maps.size(); i++) {
            // Cards sit every 53 px; since cardY grows with i, cards wholly above the clip are
            // skipped and the loop stops at the first card starting below it.
            int cardY = listStartY + i * (CARD_HEIGHT + CARD_GAP) - scrollOffset;
            if (cardY + CARD_HEIGHT < visibleY) continue;
            if (cardY > visibleY + listAreaHeight) break;

            MapEntry map = maps.get(i);
            boolean selected = selectedMap != null && selectedMap.mapName().equals(map.mapName());
            // Hover is tested only against the visible slice of a card, so a card cut by the clip
            // edge does not react to the mouse outside the list area.
            boolean hovered = mouseX >= panelX + PADDING && mouseX <= panelX + leftW - PADDING
                    && mouseY >= Math.max(cardY, visibleY) && mouseY <= Math.min(cardY + CARD_HEIGHT, visibleY + listAreaHeight);

            drawMapCard(ctx, panelX + PADDING, cardY, leftW - PADDING * 2, CARD_HEIGHT, map, selected, hovered, cfg);
        }

        ctx.disableScissor();

        // Vertical divider between panels
        int sepX = panelX + leftW;
        // One-pixel vertical line between the panes, drawn after the scissor is released so it is
        // not clipped.
        ctx.fill(sepX, panelY + 4, sepX + 1, panelY + panelH - 4, NeonUI.withAlpha(cfg.getThemeAccent1(), 60));

        // Right panel: selected map detail
        renderDetailPanel(ctx, rightX, panelY, rightW, panelH, cfg);

        // Restores the transform pushed above, so anything drawn after this screen is not shifted.
        ctx.pose().popMatrix();
    }

    /**
     * Draws one card: a background tinted by selection and hover, a 40 px logo or letter
     * placeholder, name and author, a player-range badge at the top right and a win split bar with
     * rounded percentages beneath it.
     */
    private void drawMapCard(GuiGraphicsExtractor ctx, int x, int y, int w, int h, MapEntry map,
            boolean selected, boolean hovered, ZenaConfig cfg) {
        // Background
        int accent1 = NeonUI.accent1(cfg);
        if (selected) {
            // The accent is masked to its RGB bytes before a new alpha is given through withAlpha.
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(accent1 & 0xFFFFFF, 32));
        } else {
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(0xFFFFFF, 6));
        }
        if (hovered) {
            // Layered over the selection fill, so a selected card under the mouse gets both tints.
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(accent1 & 0xFFFFFF, 16));
        }

        // Neon border for selected/hovered
        if (selected || hovered) {
            NeonUI.drawNeonBorder(ctx, x, y, w, h, accent1 & 0xFFFFFF);
        } else {
            // Cards that are neither selected nor hovered get only a faint bottom line instead of
            // a border.
            ctx.fill(x, y + h - 1, x + w, y + h, NeonUI.withAlpha(0xFFFFFF, 8));
        }

        // Logo or placeholder
        int logoSize = 40;
        int logoX = x + 5;
        // Centres the logo vertically: (50 - 40) / 2 = 5 px from the card top.
        int logoY = y + (h - logoSize) / 2;

        // An empty logoUrl skips the image cache entirely; a null texture from ImageCache also
        // falls back to the placeholder square.
        Identifier logoTex = map.logoUrl().isEmpty() ? null : ImageCache.getTexture(map.logoUrl());
        if (logoTex != null) {
            ZenDraw.texturedQuad(ctx, logoTex, logoX, logoY, logoX + logoSize, logoY + logoSize, 0, 1, 0, 1);
            NeonUI.drawNeonBorder(ctx, logoX, logoY, logoSize, logoSize, NeonUI.BORDER);
        } else {
            ctx.fill(logoX, logoY, logoX + logoSize, logoY + logoSize, NeonUI.withAlpha(0x26262B, 0xCC));
            NeonUI.drawNeonBorder(ctx, logoX, logoY, logoSize, logoSize, NeonUI.BORDER);
            // Shows the upper-cased first character of the display name, or "?" when it is empty,
            // centred by treating text as 8 px tall.
            String initial = map.displayName().isEmpty() ? "?" : map.displayName().substring(0, 1).toUpperCase();
            int initialW = font.width(initial);
            NeonUI.drawGlowText(ctx, font, initial, logoX + (logoSize - initialW) / 2, logoY + (logoSize - 8) / 2, COLOR_GOLD);
        }

        // Map name
        int textX = logoX + logoSize + 8;
        NeonUI.drawGlowText(ctx, font, map.displayName(), textX, y + 8, COLOR_WHITE);

        // Author
        ZenDraw.shadow(ctx, font, "par " + map.author(), textX, y + 20, NeonUI.withAlpha(COLOR_GRAY, 0xCC));

        // Player badge (right side)
        String playersBadge = map.minPlayer() + "-" + map.maxPlayer() + " joueurs";
        int badgeW = font.width(playersBadge) + 8;
        int badgeH = 12;
        // The badge width follows its text and its right edge sits 8 px inside the card.
        int badgeX = x + w - badgeW - 8;
        int badgeY = y + 6;
        ctx.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, NeonUI.withAlpha(COLOR_BLUE, 48));
        NeonUI.drawNeonBorder(ctx, badgeX, badgeY, badgeW, badgeH, COLOR_BLUE);
        ZenDraw.shadow(ctx, font, playersBadge, badgeX + 4, badgeY + 2, NeonUI.withAlpha(COLOR_BLUE, 0xDD));

        // Mini win stats bar (right side, below badge)
        int barW = 80;
        int barH = 6;
        int barX = x + w - barW - 8;
        int barY = y + 24;

        double hRate = map.winRateH();
        // The cast truncates, e.g. 80 px at 66.7% gives 53 px; the cyan part covers hBarW and the
        // red part the rest, each skipped when it would be empty.
        int hBarW = (int) (barW * hRate / 100.0);

        if (hBarW > 0) {
            ctx.fill(barX, barY, barX + hBarW, barY + barH, NeonUI.withAlpha(0x00DDFF, 0xCC));
        }
        if (hBarW < barW) {
            ctx.fill(barX + hBarW, barY, barX + barW, barY + barH, NeonUI.withAlpha(0xFF5E5E, 0xCC));
        }
        // Thin light lines along the top and bottom edges of the bar.
        ctx.fill(barX, barY, barX + barW, barY + 1, NeonUI.withAlpha(0xFFFFFF, 16));
        ctx.fill(barX, barY + barH - 1, barX + barW, barY + barH, NeonUI.withAlpha(0xFFFFFF, 16));

        // H:X% Z:X% text mini
        String hText = String.format(Locale.US, "H:%.0f%%", hRate);
        String zText = String.format(Locale.US, "Z:%.0f%%", map.winRateZ());
        ZenDraw.shadow(ctx, font, hText, barX, barY + barH + 2, NeonUI.withAlpha(0x00DDFF, 0xBB));
        int zTextW = font.width(zText);
        // The Z label is right-aligned to the end of the bar, opposite the H label.
        ZenDraw.shadow(ctx, font, zText, barX + barW - zTextW, barY + barH + 2, NeonUI.withAlpha(0xFF5E5E, 0xBB));
    }

    /**
     * Lays out the right pane top to bottom, advancing cy after each block; with no selection only
     * a centred two-line prompt is drawn.
     */
    private void renderDetailPanel(GuiGraphicsExtractor ctx, int x, int y, int w, int h, ZenaConfig cfg) {
        int cx = x + w / 2;
        // Content starts 18 px below the pane top.
        int cy = y + PADDING + 10;

        if (selectedMap == null) {
            NeonUI.drawCenteredGlowText(ctx, font, "Sélectionnez", cx, y + h / 2 - 12, COLOR_DIM);
            NeonUI.drawCenteredGlowText(ctx, font, "une map", cx, y + h / 2, COLOR_DIM);
            return;
        }

        MapEntry map = selectedMap;

        // Large logo centered at top
        int logoSize = 64;
        int logoX = cx - logoSize / 2;
        // Same logo fallback as the cards, at 64 px and centred horizontally on the pane.
        Identifier logoTex = map.logoUrl().isEmpty() ? null : ImageCache.getTexture(map.logoUrl());
        if (logoTex != null) {
            ZenDraw.texturedQuad(ctx, logoTex, logoX, cy, logoX + logoSize, cy + logoSize, 0, 1, 0, 1);
            NeonUI.drawNeonBorder(ctx, logoX, cy, logoSize, logoSize, NeonUI.BORDER);
        } else {
            ctx.fill(logoX, cy, logoX + logoSize, cy + logoSize, NeonUI.withAlpha(0x26262B, 0xCC));
            NeonUI.drawNeonBorder(ctx, logoX, cy, logoSize, logoSize, NeonUI.BORDER);
            String initial = map.displayName().isEmpty() ? "?" : map.displayName().substring(0, 1).toUpperCase();
            int initialW = font.width(initial);
            NeonUI.drawGlowText(ctx, font, initial, logoX + (logoSize - initialW) / 2, cy + (logoSize - 8) / 2, COLOR_GOLD);
        }
        cy += logoSize + 10;

        // Map name
        NeonUI.drawCenteredGlowText(ctx, font, map.displayName(), cx, cy, COLOR_WHITE);
        cy += 14;

        // Author
        NeonUI.drawCenteredGlowText(ctx, font, "par " + map.author(), cx, cy, COLOR_GRAY);
        cy += 16;

        // Separator
        NeonUI.drawSeparator(ctx, x + PADDING, cy, w - PADDING * 2, cfg.getThemeAccent1());
        cy += 10;

        // Stats
        drawDetailStat(ctx, "Joueurs:", map.minPlayer() + " - " + map.maxPlayer(), x + PADDING + 4, x + w - PADDING - 4, cy, COLOR_DIM, COLOR_WHITE);
        cy += 14;
        // The game count is derived as winH + winZ, not stored on the entry.
        int totalGames = map.winH() + map.winZ();
        drawDetailStat(ctx, "Parties:", String.valueOf(totalGames), x + PADDING + 4, x + w - PADDING - 4, cy, COLOR_DIM, COLOR_GOLD);
        cy += 14;
        drawDetailStat(ctx, "Wins Humains :", String.valueOf(map.winH()), x + PADDING + 4, x + w - PADDING - 4, cy, COLOR_DIM, 0x00DDFF);
        cy += 14;
        drawDetailStat(ctx, "Wins Zombies :", String.valueOf(map.winZ()), x + PADDING + 4, x + w - PADDING - 4, cy, COLOR_DIM, 0xFF5E5E);
        cy += 18;

        // Big win bar
        int barW = w - PADDING * 2 - 8;
        int barH = 10;
        int barX = x + PADDING + 4;

        double hRate = map.winRateH();
        int hBarW = (int) (barW * hRate / 100.0);

        if (hBarW > 0) {
            ctx.fill(barX, cy, barX + hBarW, cy + barH, NeonUI.withAlpha(0x00DDFF, 0xCC));
        }
        if (hBarW < barW) {
            ctx.fill(barX + hBarW, cy, barX + barW, cy + barH, NeonUI.withAlpha(0xFF5E5E, 0xCC));
        }
        ctx.fill(barX, cy, barX + barW, cy + 1, NeonUI.withAlpha(0xFFFFFF, 21));
        ctx.fill(barX, cy + barH - 1, barX + barW, cy + barH, NeonUI.withAlpha(0xFFFFFF, 21));
        cy += barH + 4;

        // Locale.US keeps a dot as decimal separator whatever the default locale; one decimal,
        // e.g. 66.7.
        String hPctText = String.format(Locale.US, "Humains : %.1f%%", hRate);
        String zPctText = String.format(Locale.US, "Zombies : %.1f%%", map.winRateZ());
        ZenDraw.shadow(ctx, font, hPctText, barX, cy, NeonUI.withAlpha(0x00DDFF, 0xDD));
        int zPctW = font.width(zPctText);
        ZenDraw.shadow(ctx, font, zPctText, barX + barW - zPctW, cy, NeonUI.withAlpha(0xFF5E5E, 0xDD));
    }

    /**
     * Draws a label at labelX and right-aligns the value so that its right edge lands on rightX.
     */
    private void drawDetailStat(GuiGraphicsExtractor ctx, String label, String value, int labelX, int rightX, int y, int labelColor, int valueColor) {
        ZenDraw.shadow(ctx, font, label, labelX, y, NeonUI.withAlpha(labelColor, 0xCC));
        int valW = font.width(value);
        NeonUI.drawGlowText(ctx, font, value, rightX - valW, y, valueColor);
    }

    /**
     * The active state uses the theme accent for fill, border and text; the inactive state uses a
     * dark fill with grey border and text.
     */
    private void drawFilterButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, String label, boolean active, boolean hovered, ZenaConfig cfg) {
        int accent = cfg.getThemeAccent1();
        if (active) {
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(accent, 48));
        } else {
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(0x000000, 96));
        }
        if (hovered) {
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(accent, 21));
        }
        NeonUI.drawNeonBorder(ctx, x, y, w, h, active ? accent : COLOR_GRAY);
        int tw = font.width(label);
        int color = active ? accent & 0xFFFFFF : COLOR_DIM;
        NeonUI.drawGlowText(ctx, font, label, x + (w - tw) / 2, y + (h - 8) / 2, color);
    }

    /**
     * The fill, border and X all turn red while hovered.
     */
    private void drawCloseButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hovered, ZenaConfig cfg) {
        ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(0x000000, 96));
        if (hovered) {
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(0xFF5E5E, 48));
        }
        NeonUI.drawNeonBorder(ctx, x, y, w, h, hovered ? 0xFF5E5E : COLOR_GRAY);
        int xw = font.width("X");
        NeonUI.drawGlowText(ctx, font, "X", x + (w - xw) / 2, y + (h - 8) / 2, hovered ? 0xFF5E5E : COLOR_DIM);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        // Same slide offset as the render, so hit rectangles match what is drawn.
        double mouseY = event.y() - (int) ((1f - getOpenProgress()) * 20);
        int button = event.button();
        // Only the left button (0) is handled here; other buttons fall through to super.
        if (button == 0) {
            // Close button
            if (mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                    && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH) {
                // The close button is tested first, so it wins over any other hit.
                onClose();
                return true;
            }

            // Filter button
            if (mouseX >= filterBtnX && mouseX <= filterBtnX + filterBtnW
                    && mouseY >= filterBtnY && mouseY <= filterBtnY + filterBtnH) {
                // Scroll and selection are reset because the selected map may not be in the newly
                // filtered list.
                filterJouables = !filterJouables;
                scrollOffset = 0;
                selectedMap = null;
                return true;
            }

            // Map cards
            int visibleY = listStartY;
            // Clicks outside the visible list rectangle, including on clipped parts of cards, skip
            // the card search.
            if (mouseX >= panelX + PADDING && mouseX <= panelX + leftW - PADDING
                    && mouseY >= visibleY && mouseY <= visibleY + listAreaHeight) {

                // Card positions use the same formula as the render, with the scrollOffset clamped
                // on the last frame, so hits match the drawn cards.
                List<MapEntry> maps = getFilteredMaps();
                for (int i = 0; i < maps.size(); i++) {
                    int cardY = listStartY + i * (CARD_HEIGHT + CARD_GAP) - scrollOffset;
                    if (cardY + CARD_HEIGHT < visibleY) continue;
                    if (cardY > visibleY + listAreaHeight) break;
                    // A click in the 2 px gap between cards matches no card and falls through to
                    // super.
                    if (mouseY >= cardY && mouseY <= cardY + CARD_HEIGHT) {
                        MapEntry clicked = maps.get(i);
                        // Clicking the selected card again clears the selection; another card
                        // replaces it.
                        if (selectedMap != null && selectedMap.mapName().equals(clicked.mapName())) {
                            selectedMap = null;
                        } else {
                            selectedMap = clicked;
                        }
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The scroll region is the full left pane width, wider than the padded click region of the
        // cards.
        if (mouseX >= panelX && mouseX <= panelX + leftW
                && mouseY >= listStartY && mouseY <= listStartY + listAreaHeight) {
            // Each unit of verticalAmount moves 20 px, positive values scrolling up; the cast
            // truncates, e.g. 0.4 gives 8 px.
            scrollOffset -= (int) (verticalAmount * 20);
            List<MapEntry> maps = getFilteredMaps();
            int totalContentHeight = maps.size() * (CARD_HEIGHT + CARD_GAP);
            int maxScroll = Math.max(0, totalContentHeight - listAreaHeight);
            // Same clamp as the render, so the offset never goes past the last card or above the
            // first.
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Escape closes the screen here before super sees the key.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        return super.keyPressed(event);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }
}
