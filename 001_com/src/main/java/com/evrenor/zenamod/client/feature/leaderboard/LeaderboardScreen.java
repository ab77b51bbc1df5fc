/*
 * Shows a sortable, paginated leaderboard of player stats in a Minecraft client screen, with a
 * sliding detail card for one chosen player. The constructor copies the entries. init sizes the
 * layout and calls sortAndPaginate, which sorts a fresh copy by the current key, clamps the page
 * and builds pre-formatted rows. Each extractRenderState frame draws from those rows and also
 * stores the panel, header, row, button and card coordinates that mouseClicked hit-tests against.
 * Card state (selectedEntry, cardClosing, cardAnimStartMs) is shared by rendering, clicks and
 * Escape, and a closing card is only cleared once rendering sees its animation finish.
 */
package com.evrenor.zenamod.client.feature.leaderboard;

import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.client.ui.SkinCache;
import com.evrenor.zenamod.compat.ZenDraw;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Screen that owns the leaderboard data, the sort key, the page and the open card, and recomputes
 * rows only when the sort or page changes.
 */
public class LeaderboardScreen extends Screen {

    /**
     * Input record for one player. kd and winrate are taken as given. winrate gets a percent sign
     * and is compared with 50 and 70, so it is read on a 0–100 scale.
     */
    public record LeaderboardEntry(String pseudo, int points, int games, int kills, int deaths, int wins, double kd, double winrate) {}

    // Pre-formatted display values for one row of the current page
    private record FormattedRow(String rank, String pseudo, String points, String games, String winrate, String kills,
            String deaths, String kd, int rankNum, double winrateVal, double kdVal, LeaderboardEntry entry) {}

    /**
     * ROW_HEIGHT is used for drawing rows, for rowsPerPage and as the divisor that maps a click's
     * Y to a row index, so all three stay in step when it changes.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int HEADER_ROW_HEIGHT = 22;
    /**
     * Gap from the title to the panel top, also subtracted when computeLayout works out how many
     * rows fit.
     */
    private static final int TITLE_AREA_HEIGHT = 30;
    private static final int PAGINATION_ROW_HEIGHT = 22;

    // Palette
    private static final int COLOR_GOLD   = 0xF59E0B;
    /**
     * Rank 2 colour for rows and card, and the K/D colour from 1.0 up to but not including 2.0.
     */
    private static final int COLOR_CYAN   = 0x00DDFF;
    /**
     * Rank 3 colour. These palette values are 24-bit RGB with no alpha, and callers add alpha
     * through NeonUI.withAlpha where needed.
     */
    private static final int COLOR_ORANGE = 0xCD7F32;
    /**
     * Colour for ranks 4 and above, disabled buttons and the placeholder head border.
     */
    private static final int COLOR_GRAY   = 0x6E6E78;
    /**
     * Muted colour for inactive headers, page text and stat labels.
     */
    private static final int COLOR_DIM    = 0xA0A0AB;

    /**
     * Never reordered. sortAndPaginate sorts a new copy each time, so the original order breaks
     * ties.
     */
    private final List<LeaderboardEntry> allEntries;
    /**
     * Expected to hold one of SORT_FIELDS. Any other value falls to the points comparator in
     * sortAndPaginate.
     */
    private String currentSort = "points";
    /**
     * Zero-based page index, clamped into range by sortAndPaginate.
     */
    private int currentPage = 0;
    /**
     * Set by computeLayout and never below 5. It must be set before sortAndPaginate divides by it.
     */
    private int rowsPerPage;
    /**
     * At least 1, even when there are no entries, so the page label reads 1/1.
     */
    private int totalPages;

    // Rows at current page (formatted from LeaderboardEntry)
    private List<FormattedRow> formattedRows = List.of();

    // Layout
    private int panelW, panelX, panelY, panelH;
    /**
     * Header and row positions are written during rendering and read back by mouseClicked, so they
     * describe the last drawn frame.
     */
    private int headerY;
    private int dataRowsStartY;
    /**
     * Button rectangles are recorded on each frame for the click handler.
     */
    private int prevBtnX, prevBtnY, prevBtnW, prevBtnH;
    private int nextBtnX, nextBtnY, nextBtnW, nextBtnH;
    private boolean prevHover, nextHover;

    // Detailed player card
    private FormattedRow selectedEntry = null;
    private float cardAnimProgress = 0f;
    /**
     * Zero means there is no running card animation. getCardAnimProgress then returns a fixed
     * fully-open or fully-closed value.
     */
    private long cardAnimStartMs = 0;
    /**
     * True while the card plays its exit animation. selectedEntry is kept so the card can still be
     * drawn until rendering clears both.
     */
    private boolean cardClosing = false;
    private static final int CARD_WIDTH = 170;
    private static final int CARD_PADDING = 10;
    private static final int CARD_LINE_HEIGHT = 13;
    private static final int SKIN_FACE_SIZE = 40;
    /**
     * Card and close-button geometry is recomputed in renderPlayerCard and used by mouseClicked
     * for hit-testing.
     */
    private int cardX, cardY, cardW, cardH;
    private int closeBtnX, closeBtnY, closeBtnW, closeBtnH;

    // Sort keys and their header labels
    private static final String[] SORT_FIELDS = {"points", "games", "winrate", "kills", "deaths", "kd"};
    /**
     * Parallel to SORT_FIELDS: the same index gives the sort key and its header label.
     */
    private static final String[] COLUMN_NAMES = {"Points", "Games", "Winrate", "Kills", "Deaths", "KD"};
    // Left-edge fraction of the panel width for each column (8 cols total including rank/pseudo)
    private static final float[] COL_FRACTIONS = {0.01f, 0.06f, 0.35f, 0.46f, 0.56f, 0.70f, 0.80f, 0.91f};

    /**
     * Set in init. It drives the fade and slide-in of the whole screen.
     */
    private long openTimeMs;

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach this screen.
     */
    public LeaderboardScreen(List<LeaderboardEntry> entries) {
        super(Component.literal("Classement Infecté"));
        this.allEntries = new ArrayList<>(entries);
    }

    /**
     * Looks up the shared config on every call instead of caching it.
     */
    private ZenaConfig config() { return ZenamodCommon.getInstance().getConfig(); }

    /**
     * Cubic ease-out over 200 ms, clamped at 1. Example: 100 ms after opening, t = 0.5, giving 1 -
     * 0.125 = 0.875.
     */
    private float getOpenProgress() {
        float t = Math.min(1f, (System.currentTimeMillis() - openTimeMs) / 200f);
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    /**
     * Same cubic ease-out over 180 ms, mirrored while closing. Example: 90 ms into a close, t =
     * 0.5, eased = 0.875, and the method returns 0.125.
     */
    private float getCardAnimProgress() {
        if (cardAnimStartMs == 0) return cardClosing ? 0f : 1f;
        float t = Math.min(1f, (System.currentTimeMillis() - cardAnimStartMs) / 180f);
        float eased = 1 - (1 - t) * (1 - t) * (1 - t);
        return cardClosing ? (1 - eased) : eased;
    }

    /**
     * The panel takes 88% of the width and is centred. The row count is what remains of the height
     * after 102 px of fixed bands (title 30, gap 16, header 22, gap 4, pagination 22, gap 8).
     */
    private void computeLayout() {
        panelW = (int)(width * 0.88);
        panelX = (width - panelW) / 2;

        int availableForRows = height - TITLE_AREA_HEIGHT - 16 - HEADER_ROW_HEIGHT - 4 - PAGINATION_ROW_HEIGHT - 8;
        // Example: height 300 leaves 198 px, and 198 / 18 = 11 rows. On very short screens the
        // floor of 5 can make rows run past the bottom.
        rowsPerPage = Math.max(5, availableForRows / ROW_HEIGHT);
    }

    /** Compute the left-edge X of column i */
    private int col(int i) {
        // Example: panelX 60 and panelW 880 give an inner width of 868, so col(2) = 66 + (int)(868
        // × 0.35) = 66 + 303 = 369.
        return panelX + 6 + (int)((panelW - 12) * COL_FRACTIONS[i]);
    }

    /**
     * Sorts every entry in descending order of the chosen key, works out the pages, and formats
     * only the rows of the current page.
     */
    private void sortAndPaginate() {
        List<LeaderboardEntry> sorted = new ArrayList<>(allEntries);
        Comparator<LeaderboardEntry> cmp = switch (currentSort) {
            case "games"   -> Comparator.<LeaderboardEntry>comparingInt(LeaderboardEntry::games).reversed();
            case "winrate" -> Comparator.<LeaderboardEntry>comparingDouble(LeaderboardEntry::winrate).reversed();
            case "kills"   -> Comparator.<LeaderboardEntry>comparingInt(LeaderboardEntry::kills).reversed();
            case "deaths"  -> Comparator.<LeaderboardEntry>comparingInt(LeaderboardEntry::deaths).reversed();
            case "kd"      -> Comparator.<LeaderboardEntry>comparingDouble(LeaderboardEntry::kd).reversed();
            default        -> Comparator.<LeaderboardEntry>comparingInt(LeaderboardEntry::points).reversed();
        };
        // List.sort is stable, so entries with equal keys keep their order from allEntries.
        sorted.sort(cmp);

        // Example: 23 entries at 11 rows per page gives ceil(2.09) = 3 pages. Zero entries still
        // gives 1.
        totalPages = Math.max(1, (int) Math.ceil((double) sorted.size() / rowsPerPage));
        // Keeps the page valid when a resize raises rowsPerPage and so lowers totalPages.
        currentPage = Math.max(0, Math.min(currentPage, totalPages - 1));

        int start = currentPage * rowsPerPage;
        int end = Math.min(start + rowsPerPage, sorted.size());
        // With no entries, start and end are both 0 and the page is empty.
        List<LeaderboardEntry> pageData = sorted.subList(start, end);

        List<FormattedRow> rows = new ArrayList<>(pageData.size());
        for (int i = 0; i < pageData.size(); i++) {
            LeaderboardEntry e = pageData.get(i);
            // The rank is the overall position, not the position on the page. Example: page index
            // 1 with 11 rows, first row, gives 1×11 + 0 + 1 = 12.
            int rank = start + i + 1;
            // Locale.US keeps a dot as the decimal separator whatever the system locale is.
            // Winrate gets one decimal and a percent sign, K/D two decimals.
            rows.add(new FormattedRow(
                "#" + rank, e.pseudo,
                String.valueOf(e.points),
                String.valueOf(e.games),
                String.format(Locale.US, "%.1f%%", e.winrate),
                String.valueOf(e.kills),
                String.valueOf(e.deaths),
                String.format(Locale.US, "%.2f", e.kd),
                rank, e.winrate, e.kd, e
            ));
        }
        this.formattedRows = rows;
        // An open card takes its rank from the new sort, like the list.
        if (selectedEntry != null) {
            FormattedRow s = selectedEntry;
            // The entry always comes from allEntries, so indexOf finds it by record equality. If
            // two entries match on every field, the first one's rank is used.
            int r = sorted.indexOf(s.entry()) + 1;
            selectedEntry = new FormattedRow("#" + r, s.pseudo(), s.points(), s.games(), s.winrate(), s.kills(),
                    s.deaths(), s.kd(), r, s.winrateVal(), s.kdVal(), s.entry());
        }
    }

    @Override
    protected void init() {
        // Resetting the timestamp replays the open animation each time init runs.
        this.openTimeMs = System.currentTimeMillis();
        computeLayout();
        // computeLayout has to run first because rowsPerPage is still 0 until it does.
        sortAndPaginate();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ZenaConfig cfg = config();
        float progress = getOpenProgress();
        // The panel starts 20 px lower and rises to its place as the open progress reaches 1.
        int slideOffset = (int)((1 - progress) * 20);

        int overlayAlpha = (int)(0xC0 * progress);
        // The background fades in up to alpha 0xC0.
        ctx.fill(0, 0, width, height, NeonUI.withAlpha(cfg.getThemeBgBase(), overlayAlpha));

        ctx.pose().pushMatrix();
        ctx.pose().translate(0, slideOffset);

        int accent1 = NeonUI.accent1(cfg);
        int centerX = width / 2;

        // Titre
        int titleY = 8;
        NeonUI.drawCenteredGlowText(ctx, font, "CLASSEMENT INFECTÉ", centerX, titleY, COLOR_GOLD);

        // Info page en haut à droite
        String pageText = "Page " + (currentPage + 1) + "/" + totalPages;
        int pageTextW = font.width(pageText);
        NeonUI.drawGlowText(ctx, font, pageText, panelX + panelW - pageTextW - 4, titleY + 2, COLOR_DIM);

        // panelH depends on how many rows the page holds, so the last page draws a shorter panel.
        // Example with 11 rows: 2+22+1+1+198+4+22+4 = 254.
        panelY = titleY + TITLE_AREA_HEIGHT;
        panelH = 2 + HEADER_ROW_HEIGHT + 1 + 1 + formattedRows.size() * ROW_HEIGHT + 4 + PAGINATION_ROW_HEIGHT + 4;

        NeonUI.drawPanel(ctx, panelX, panelY, panelW, panelH, cfg);

        // Header
        headerY = panelY + 2;
        ctx.fill(panelX + 1, headerY, panelX + panelW - 1, headerY + HEADER_ROW_HEIGHT, NeonUI.withAlpha(0x000000, 0x60));
        int headerTextY = headerY + 6;

        drawHeaderBadge(ctx, "#",      col(0), headerTextY, COLOR_DIM, false);
        drawHeaderBadge(ctx, "Pseudo", col(1), headerTextY, COLOR_DIM, false);

        // Colonnes triables — indices dans COLUMN_NAMES correspondent aux indices col fractions 2..7
        int[] sortColIndices = {2, 3, 4, 5, 6, 7};
        for (int i = 0; i < SORT_FIELDS.length; i++) {
            boolean active = currentSort.equals(SORT_FIELDS[i]);
            String label = COLUMN_NAMES[i] + (active ? " ▼" : "");
            // Accent color when active
            int color = active ? accent1 & 0xFFFFFF : COLOR_DIM;
            drawHeaderBadge(ctx, label, col(sortColIndices[i]), headerTextY, color, active);
        }

        int sepY = headerY + HEADER_ROW_HEIGHT + 1;
        NeonUI.drawSeparator(ctx, panelX + 4, sepY, panelW - 8, cfg.getThemeAccent1());

        // Rows
        dataRowsStartY = sepY + 3;
        int rowY = dataRowsStartY;
        for (int i = 0; i < formattedRows.size(); i++) {
            // Selection is matched by pseudo, so the highlight follows the player across re-sorts
            // and page changes that rebuild the rows.
            boolean isSelected = selectedEntry != null && selectedEntry.pseudo.equals(formattedRows.get(i).pseudo);
            drawRowCard(ctx, rowY, formattedRows.get(i), cfg, mouseX, mouseY, isSelected);
            rowY += ROW_HEIGHT;
        }

        // Pagination
        int paginSepY = rowY + 1;
        NeonUI.drawSeparator(ctx, panelX + 4, paginSepY, panelW - 8, cfg.getThemeAccent1());

        int paginY = paginSepY + 4;
        int btnW = 60, btnH = 16;

        prevBtnX = panelX + 6;
        prevBtnY = paginY;
        prevBtnW = btnW;
        prevBtnH = btnH;
        // Previous is disabled on the first page, and hover is only detected while a button is
        // enabled.
        boolean canPrev = currentPage > 0;
        prevHover = canPrev && mouseX >= prevBtnX && mouseX <= prevBtnX + btnW
                && mouseY >= prevBtnY && mouseY <= prevBtnY + btnH;
        drawNeonButton(ctx, prevBtnX, prevBtnY, btnW, btnH, "◀ Préc.", canPrev, prevHover, cfg);

        nextBtnX = panelX + panelW - btnW - 6;
        nextBtnY = paginY;
        nextBtnW = btnW;
        nextBtnH = btnH;
        // Next is disabled on the last page.
        boolean canNext = currentPage < totalPages - 1;
        nextHover = canNext && mouseX >= nextBtnX && mouseX <= nextBtnX + btnW
                && mouseY >= nextBtnY && mouseY <= nextBtnY + btnH;
        drawNeonButton(ctx, nextBtnX, nextBtnY, btnW, btnH, "Suiv. ▶", canNext, nextHover, cfg);

        String pageCentered = "◀ Page " + (currentPage + 1) + " / " + totalPages + " ▶";
        NeonUI.drawCenteredGlowText(ctx, font, pageCentered, centerX, paginY + 4, COLOR_DIM);

        // The matrix is popped before the card is drawn, so the card does not take the panel's
        // slide offset.
        ctx.pose().popMatrix();

        // Detailed player card
        if (selectedEntry != null || cardClosing) {
            float cardProg = getCardAnimProgress();
            // A finished close is cleared here, during rendering, not by a timer. Until then the
            // card keeps drawing as it slides out.
            if (cardClosing && cardProg <= 0.01f) {
                cardClosing = false;
                selectedEntry = null;
                cardAnimStartMs = 0;
            } else {
                renderPlayerCard(ctx, mouseX, mouseY, cfg, cardProg);
            }
        }
    }

    // ── Player Card Detail ────────────────────────────────────────────────────

    private void renderPlayerCard(GuiGraphicsExtractor ctx, int mouseX, int mouseY, ZenaConfig cfg, float animProgress) {
        // The second check covers a closing card whose entry has already been cleared.
        if (selectedEntry == null && !cardClosing) return;
        FormattedRow row = selectedEntry;
        if (row == null) return;

        int accent1 = NeonUI.accent1(cfg);
        int accent2 = NeonUI.accent2(cfg);
        int accent3 = NeonUI.accent3(cfg);

        // Card layout: player head on top, stats below, close button at the bottom
        int headerH = CARD_PADDING + SKIN_FACE_SIZE + 6 + CARD_LINE_HEIGHT + CARD_LINE_HEIGHT + 2 + 6; // padding + head + name + rank + sep
        int statsH = 6 * CARD_LINE_HEIGHT;   // 6 stat lines
        int footerH = 10 + 16 + 8;           // gap + close button + bottom padding
        cardW = CARD_WIDTH;
        cardH = headerH + statsH + footerH;

        // Position: to the right of the panel, or inside its right edge if off-screen
        int desiredX = panelX + panelW + 10;
        // When there is no room to the right of the panel, the card overlaps the panel's right
        // side.
        if (desiredX + cardW > width - 4) {
            desiredX = panelX + panelW - cardW - 10;
        }
        cardX = desiredX;
        cardY = panelY;

        // Slide in from the right
        int slideX = (int)((1 - animProgress) * 30);

        ctx.pose().pushMatrix();
        ctx.pose().translate(slideX, 0);

        // Rank color
        int rankColor = switch (row.rankNum()) {
            case 1 -> COLOR_GOLD;
            case 2 -> COLOR_CYAN;
            case 3 -> COLOR_ORANGE;
            default -> COLOR_GRAY;
        };

        // Card panel
        NeonUI.drawPanel(ctx, cardX, cardY, cardW, cardH, cfg, accent1);

        // Accent bar on left edge using rank color
        NeonUI.drawAccentBarLeft(ctx, cardX, cardY, cardH, rankColor);

        int cx = cardX + CARD_PADDING + 4; // inner x
        int cy = cardY + CARD_PADDING;

        // Player head
        int inner = cardW - CARD_PADDING * 2 - 4;
        // Inner width is 170 - 20 - 4 = 146, so the 40 px head sits (146 - 40) / 2 = 53 px in from
        // cx.
        renderPlayerHead(ctx, cx + (inner - SKIN_FACE_SIZE) / 2, cy, SKIN_FACE_SIZE, row.pseudo(), cfg);
        cy += SKIN_FACE_SIZE + 6;

        // Player name — white, centered
        NeonUI.drawCenteredGlowText(ctx, font, row.pseudo(), cardX + cardW / 2, cy, 0xFFFFFF);
        cy += CARD_LINE_HEIGHT;

        // Rank badge
        String rankLabel = "Rang #" + row.rankNum();
        NeonUI.drawCenteredGlowText(ctx, font, rankLabel, cardX + cardW / 2, cy, rankColor);
        cy += CARD_LINE_HEIGHT + 2;

        // Separator
        NeonUI.drawSeparator(ctx, cx, cy, inner, cfg.getThemeAccent1());
        cy += 6;

        // Stats
        int labelX = cx;
        // Values are right-aligned to this edge, because drawStatLine subtracts each value's
        // width.
        int valueX = cardX + cardW - CARD_PADDING;

        drawStatLine(ctx, "Points:",  row.points(), labelX, valueX, cy, COLOR_DIM, COLOR_GOLD);
        cy += CARD_LINE_HEIGHT;
        drawStatLine(ctx, "Games:",   row.games(),  labelX, valueX, cy, COLOR_DIM, 0xffffff);
        cy += CARD_LINE_HEIGHT;
        drawStatLine(ctx, "Winrate:", row.winrate(), labelX, valueX, cy, COLOR_DIM, winrateColor(row.winrateVal()));
        cy += CARD_LINE_HEIGHT;
        drawStatLine(ctx, "Kills:",   row.kills(),  labelX, valueX, cy, COLOR_DIM, accent3 & 0xFFFFFF);
        cy += CARD_LINE_HEIGHT;
        drawStatLine(ctx, "Deaths:",  row.deaths(), labelX, valueX, cy, COLOR_DIM, accent2 & 0xFFFFFF);
        cy += CARD_LINE_HEIGHT;
        drawStatLine(ctx, "K/D:",     row.kd(),     labelX, valueX, cy, COLOR_DIM, kdColor(row.kdVal()));
        // The extra 10 px matches the gap counted in footerH.
        cy += CARD_LINE_HEIGHT + 10;

        // Close button
        closeBtnW = 60;
        closeBtnH = 16;
        closeBtnX = cardX + (cardW - closeBtnW) / 2;
        // Stored for mouseClicked, which closes the card when this rectangle is clicked.
        closeBtnY = cy;
        boolean closeHover = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH;
        drawNeonButton(ctx, closeBtnX, closeBtnY, closeBtnW, closeBtnH, "Fermer", true, closeHover, cfg);

        ctx.pose().popMatrix();
    }

    /**
     * Draws the label dimmed at the left and the value right-aligned so its last pixel ends at
     * rightX.
     */
    private void drawStatLine(GuiGraphicsExtractor ctx, String label, String value, int labelX, int rightX, int y, int labelColor, int valueColor) {
        ZenDraw.shadow(ctx, font, label, labelX, y, NeonUI.withAlpha(labelColor, 0xCC));
        int valW = font.width(value);
        NeonUI.drawGlowText(ctx, font, value, rightX - valW, y, valueColor);
    }

    /**
     * Prefers the skin from the connection's player list. Failing that it asks SkinCache for a
     * head texture, and if there is none it draws a placeholder box.
     */
    private void renderPlayerHead(GuiGraphicsExtractor ctx, int x, int y, int size, String playerName, ZenaConfig cfg) {
        Minecraft mc = Minecraft.getInstance();
        Identifier skinTexture = null;
        boolean fromTabList = false;

        ClientPacketListener networkHandler = mc.getConnection();
        if (networkHandler != null) {
            // Lookup is by name, so only players currently listed on the connection get a skin
            // this way.
            PlayerInfo entry = networkHandler.getPlayerInfo(playerName);
            if (entry != null) {
                skinTexture = entry.getSkin().body().texturePath();
                fromTabList = true;
            }
        }

        if (skinTexture == null) {
            skinTexture = SkinCache.getHeadTexture(playerName);
        }

        if (skinTexture != null) {
            if (fromTabList) {
                // Face region of the full skin, then the hat overlay
                float u1 = 0.125f, u2 = 0.25f, v1 = 0.125f, v2 = 0.25f;
                ZenDraw.texturedQuad(ctx, skinTexture, x, y, x + size, y + size, u1, u2, v1, v2);
                float hu1 = 0.625f, hu2 = 0.75f;
                ZenDraw.texturedQuad(ctx, skinTexture, x, y, x + size, y + size, hu1, hu2, v1, v2);
            } else {
                // The cached texture is drawn whole, using the full 0–1 UV range.
                ZenDraw.texturedQuad(ctx, skinTexture, x, y, x + size, y + size, 0f, 1f, 0f, 1f);
            }
        } else {
            ctx.fill(x, y, x + size, y + size, NeonUI.withAlpha(0x26262B, 0xCC));
            NeonUI.drawNeonBorder(ctx, x, y, size, size, COLOR_GRAY);
            // Shows "..." while SkinCache reports a load in progress, otherwise "?". The (size -
            // 8) / 2 offset centres the 8 px font line vertically.
            String q = SkinCache.isLoading(playerName) ? "..." : "?";
            int qw = font.width(q);
            NeonUI.drawGlowText(ctx, font, q, x + (size - qw) / 2, y + (size - 8) / 2, COLOR_DIM);
        }

        // Drawn in every case, over the skin or the placeholder, to frame the head.
        NeonUI.drawNeonBorder(ctx, x, y, size, size, NeonUI.BORDER);
    }

    // ── Header Badge ──────────────────────────────────────────────────────────

    private void drawHeaderBadge(GuiGraphicsExtractor ctx, String text, int x, int y, int color, boolean active) {
        int tw = font.width(text);
        int pillX = x - 3;
        int pillY = y - 2;
        int pillW = tw + 6;
        int pillH = 12;
        if (active) {
            ctx.fill(pillX, pillY, pillX + pillW, pillY + pillH, NeonUI.withAlpha(color, 0x30));
            NeonUI.drawNeonBorder(ctx, pillX, pillY, pillW, pillH, color);
            NeonUI.drawGlowText(ctx, font, text, x, y, color);
        } else {
            ctx.fill(pillX, pillY, pillX + pillW, pillY + pillH, NeonUI.withAlpha(0xFFFFFF, 0x0A));
            ZenDraw.shadow(ctx, font, text, x, y, NeonUI.withAlpha(color, 0xCC));
        }
    }

    // ── Row Card ──────────────────────────────────────────────────────────────

    private void drawRowCard(GuiGraphicsExtractor ctx, int y, FormattedRow row, ZenaConfig cfg, int mouseX, int mouseY, boolean isSelected) {
        int accent1 = NeonUI.accent1(cfg);
        int accent2 = NeonUI.accent2(cfg);
        int accent3 = NeonUI.accent3(cfg);
        int cardX = panelX + 3;
        int cardW = panelW - 6;
        int cardH = ROW_HEIGHT - 2;

        int rankColor = switch (row.rankNum()) {
            case 1 -> COLOR_GOLD;
            case 2 -> COLOR_CYAN;
            case 3 -> COLOR_ORANGE;
            default -> COLOR_GRAY;
        };

        boolean isTop3 = row.rankNum() <= 3;
        boolean hovered = mouseX >= cardX && mouseX <= cardX + cardW
                && mouseY >= y && mouseY <= y + cardH;

        // Card background with left accent
        if (isSelected) {
            ctx.fill(cardX, y, cardX + cardW, y + cardH, NeonUI.withAlpha(accent1 & 0xFFFFFF, 0x20));
            ctx.fill(cardX, y, cardX + 3, y + cardH, NeonUI.withAlpha(accent1 & 0xFFFFFF, 0xCC));
        } else if (isTop3) {
            ctx.fill(cardX, y, cardX + cardW, y + cardH, NeonUI.withAlpha(rankColor, 0x12));
            if (hovered) {
                // Hover adds a second translucent layer over the base fill, so the row brightens
                // instead of changing colour.
                ctx.fill(cardX, y, cardX + cardW, y + cardH, NeonUI.withAlpha(rankColor, 0x0A));
            }
            // Left accent bar using rank color — 3px
            ctx.fill(cardX, y, cardX + 3, y + cardH, NeonUI.withAlpha(rankColor, 0xCC));
            // Subtle left glow (1px lighter strip)
            ctx.fill(cardX + 3, y, cardX + 4, y + cardH, NeonUI.withAlpha(rankColor, 0x30));
        } else {
            // Very subtle card fill
            ctx.fill(cardX, y, cardX + cardW, y + cardH, NeonUI.withAlpha(0xFFFFFF, 0x06));
            if (hovered) {
                ctx.fill(cardX, y, cardX + cardW, y + cardH, NeonUI.withAlpha(0xFFFFFF, 0x06));
            }
            // 2px accent bar for normal rows
            ctx.fill(cardX, y, cardX + 2, y + cardH, NeonUI.withAlpha(COLOR_GRAY, 0x50));
        }

        // Subtle horizontal separator
        ctx.fill(cardX, y + cardH, cardX + cardW, y + cardH + 1, NeonUI.withAlpha(0xFFFFFF, 0x08));

        // Centres 8 px text in the 16 px card: y + 4.
        int textY = y + (cardH - 8) / 2;

        // Rank badge — colored pill
        int rankBadgeX = col(0) + 4;
        String rankText = String.valueOf(row.rankNum());
        int rankTW = font.width(rankText);
        // The badge is at least 14 px wide, and multi-digit ranks widen it to the text width plus
        // 6.
        int badgeW = Math.max(rankTW + 6, 14);
        int badgeX = rankBadgeX - 2;
        int badgeY = textY - 2;
        int badgeH = 11;

        ctx.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, NeonUI.withAlpha(rankColor, isTop3 ? 0x60 : 0x30));
        if (isTop3) {
            NeonUI.drawGlowText(ctx, font, rankText, badgeX + (badgeW - rankTW) / 2, textY, rankColor);
        } else {
            ZenDraw.shadow(ctx, font, rankText, badgeX + (badgeW - rankTW) / 2, textY, NeonUI.withAlpha(rankColor, 0xCC));
        }

        // Pseudo — white glow for top 3, white drop shadow for others
        if (isTop3) {
            NeonUI.drawGlowText(ctx, font, row.pseudo(), col(1), textY, 0xFFFFFF);
        } else {
            ZenDraw.shadow(ctx, font, row.pseudo(), col(1), textY, 0xFFFFFFFF);
        }

        // Points — gold
        NeonUI.drawGlowText(ctx, font, row.points(), col(2), textY, COLOR_GOLD);

        // Games — white drop shadow
        ZenDraw.shadow(ctx, font, row.games(), col(3), textY, 0xFFFFFFFF);

        // Winrate — threshold-based color with glow
        NeonUI.drawGlowText(ctx, font, row.winrate(), col(4), textY, winrateColor(row.winrateVal()));

        // Kills — accent3
        NeonUI.drawGlowText(ctx, font, row.kills(), col(5), textY, accent3 & 0xFFFFFF);

        // Deaths — accent2
        NeonUI.drawGlowText(ctx, font, row.deaths(), col(6), textY, accent2 & 0xFFFFFF);

        // KD — threshold-based color with glow
        NeonUI.drawGlowText(ctx, font, row.kd(), col(7), textY, kdColor(row.kdVal()));
    }

    /**
     * Draws a neon-style button.
     * Enabled: dark bg, neon border, accent hover fill.
     * Disabled: very dim border, gray text.
     */
    private void drawNeonButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, String label, boolean enabled, boolean hovered, ZenaConfig cfg) {
        int accent = cfg.getThemeAccent1();
        if (!enabled) {
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(0x000000, 0x80));
            ctx.fill(x, y, x + w, y + 1, NeonUI.withAlpha(COLOR_GRAY, 0x20));
            ctx.fill(x, y + h - 1, x + w, y + h, NeonUI.withAlpha(COLOR_GRAY, 0x20));
            ctx.fill(x, y, x + 1, y + h, NeonUI.withAlpha(COLOR_GRAY, 0x20));
            ctx.fill(x + w - 1, y, x + w, y + h, NeonUI.withAlpha(COLOR_GRAY, 0x20));
            int tw = font.width(label);
            ZenDraw.shadow(ctx, font, label, x + (w - tw) / 2, y + (h - 8) / 2, NeonUI.withAlpha(COLOR_GRAY, 0x60));
        } else {
            ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(cfg.getThemeBgPanel(), 0xE0));
            if (hovered) {
                ctx.fill(x, y, x + w, y + h, NeonUI.withAlpha(accent, 0x20));
            }
            NeonUI.drawNeonBorder(ctx, x, y, w, h, accent);
            int tw = font.width(label);
            int textColor = hovered ? accent : COLOR_DIM;
            NeonUI.drawGlowText(ctx, font, label, x + (w - tw) / 2, y + (h - 8) / 2, textColor);
        }
    }

    // ── Color helpers ─────────────────────────────────────────────────────────

    private int winrateColor(double wr) {
        if (wr >= 70) return 0x2ECC71;
        if (wr >= 50) return COLOR_GOLD;
        return 0xFF5E5E;
    }

    /**
     * Example: 1.5 is at least 1.0 but below 2.0, so it gets cyan.
     */
    private int kdColor(double kd) {
        if (kd >= 2.0) return 0x2ECC71;
        if (kd >= 1.0) return COLOR_CYAN;
        return 0xFF5E5E;
    }

    // ── Interaction ───────────────────────────────────────────────────────────

    private void openCard(FormattedRow row) {
        this.selectedEntry = row;
        this.cardClosing = false;
        this.cardAnimStartMs = System.currentTimeMillis();
    }

    /**
     * selectedEntry is kept so the card can draw during its exit. Rendering clears it afterwards.
     */
    private void closeCard() {
        this.cardClosing = true;
        this.cardAnimStartMs = System.currentTimeMillis();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (button == 0) {
            // Card clicks are checked first. The close button, clicks on the card and clicks
            // outside both card and panel are consumed here. Other clicks inside the panel fall
            // through, so sorting, choosing another row or paging still work while the card is
            // open.
            if (selectedEntry != null && !cardClosing) {
                // Close button
                if (mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                        && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH) {
                    closeCard();
                    return true;
                }
                // Click outside card and panel → close
                boolean insideCard = mouseX >= cardX && mouseX <= cardX + cardW
                        && mouseY >= cardY && mouseY <= cardY + cardH;
                boolean insidePanel = mouseX >= panelX && mouseX <= panelX + panelW
                        && mouseY >= panelY && mouseY <= panelY + panelH;
                if (!insideCard && !insidePanel) {
                    closeCard();
                    return true;
                }
                if (insideCard) return true;
            }

            // Clic sur header pour trier
            if (mouseY >= headerY && mouseY <= headerY + HEADER_ROW_HEIGHT) {
                int[] sortColIndices = {2, 3, 4, 5, 6, 7};
                for (int i = 0; i < SORT_FIELDS.length; i++) {
                    int colX = col(sortColIndices[i]);
                    int colEnd = (i + 1 < SORT_FIELDS.length) ? col(sortColIndices[i + 1]) : panelX + panelW;
                    if (mouseX >= colX - 3 && mouseX < colEnd) {
                        currentSort = SORT_FIELDS[i];
                        // A new sort always returns to the first page.
                        currentPage = 0;
                        sortAndPaginate();
                        return true;
                    }
                }
            }

            // Clic sur une ligne de la page courante pour ouvrir la card
            if (mouseY >= dataRowsStartY && mouseX >= panelX && mouseX <= panelX + panelW) {
                // Example: dataRowsStartY 65 and a click at Y 100 give (100 - 65) / 18 = 1, the
                // second row. Clicks past the last row fail the size check and go on to
                // pagination.
                int rowIndex = (int)((mouseY - dataRowsStartY) / ROW_HEIGHT);
                if (rowIndex >= 0 && rowIndex < formattedRows.size()) {
                    FormattedRow clicked = formattedRows.get(rowIndex);
                    // Rows are matched by pseudo, so clicking the open player's row again closes
                    // the card. During the close animation the same row opens it again.
                    if (selectedEntry != null && !cardClosing && selectedEntry.pseudo().equals(clicked.pseudo())) {
                        closeCard(); // clic sur la même ligne → fermer
                    } else {
                        openCard(clicked);
                    }
                    return true;
                }
            }

            // Boutons pagination
            if (currentPage > 0
                    && mouseX >= prevBtnX && mouseX <= prevBtnX + prevBtnW
                    && mouseY >= prevBtnY && mouseY <= prevBtnY + prevBtnH) {
                // Changing the page re-sorts the whole list before formatting the new slice.
                currentPage--;
                sortAndPaginate();
                return true;
            }
            if (currentPage < totalPages - 1
                    && mouseX >= nextBtnX && mouseX <= nextBtnX + nextBtnW
                    && mouseY >= nextBtnY && mouseY <= nextBtnY + nextBtnH) {
                currentPage++;
                sortAndPaginate();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Escape is handled here. Other keys go to the base Screen.
        int keyCode = event.key();
        // The first press of Escape closes an open card; the next closes the screen. During the
        // close animation it closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (selectedEntry != null && !cardClosing) {
                closeCard();
                return true;
            }
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
