package com.evrenor.zenamod.client.feature.minimap;

import com.mojang.blaze3d.platform.NativeImage;
import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.compat.ZenCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * Player-centered, optionally rotating minimap. The terrain around the player is sampled into a
 * 128x128 texture a few rows per tick and uploaded as a whole frame once complete; the texture is
 * then drawn scrolled and rotated under a fixed self marker, clipped to the map square.
 *
 * <p>Terrain colors come from {@link BlockColorCache}, with vanilla MapColor as the fallback while
 * a state's color is not resolved. Teammates from team updates are drawn as role-colored markers,
 * clamped to the map edge.
 */
public class MinimapOverlay extends Feature {

    /** Texture edge in pixels (one pixel per block). */
    private static final int TEX = 128;
    /**
     * Column c samples world x = buildCX - 64 + c, and row r samples z = buildCZ - 64 + r.
     */
    private static final int HALF = TEX / 2;

    /** At most this many blocks are shown across the map, so the rotated texture still covers it. */
    private static final float MAX_VIEW_BLOCKS = 90f;
    /** Amortized rebuild: this many of the texture's 128 rows get sampled per tick. */
    private static final int ROWS_PER_TICK = 12; // 128/12 ≈ 11 ticks to a fresh image
    /** Scan window around the player's Y for the topmost block in each column. */
    private static final int SCAN_UP = 3;
    /**
     * Each column checks 22 heights, from Y+3 down to Y-18.
     */
    private static final int SCAN_DOWN = 18;
    /** Teammates are hidden after this long without a team update. */
    private static final long TEAM_TIMEOUT_MS = 2500;
    /** Client-side interpolation time between reported positions. */
    private static final long TEAM_LERP_MS = 500;
    private static final int PURPLE = 0xA855F7;

    private static final Identifier TEX_ID = Identifier.fromNamespaceAndPath("zenamod", "minimap/terrain");

    private DynamicTexture texture;
    /**
     * The buffer is row-major (index r*TEX + c). Rows run south along +Z, so the previous row is
     * the northern neighbor.
     */
    private final int[] buffer = new int[TEX * TEX];
    /**
     * Holds the height each column hit in the row sampled last. Integer.MIN_VALUE means no height
     * is known.
     */
    private final int[] prevHeights = new int[TEX];

    private int buildRow = 0;
    /**
     * Fixed at the start of a frame, so all 128 rows share one center even when the player moves
     * mid-build.
     */
    private int buildCX, buildCZ, buildY;
    private int shownCX, shownCZ; // center the on-screen texture was sampled at

    private boolean hasImage = false;

    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private final BlockColorCache colors = new BlockColorCache();

    /**
     * One teammate marker, moving from its previous drawn position to the latest reported one
     * over {@link #TEAM_LERP_MS}.
     */
    private record Mate(String name, int role, double fromX, double fromZ, double toX, double toZ,
                        long at) {
        double x(long now) {
            // t is capped at 1, so 250 ms after an update the marker is halfway and from 500 ms on
            // it sits at the reported spot.
            double t = Math.min(1.0, (now - at) / (double) TEAM_LERP_MS);
            return Mth.lerp(t, fromX, toX);
        }

        double z(long now) {
            double t = Math.min(1.0, (now - at) / (double) TEAM_LERP_MS);
            return Mth.lerp(t, fromZ, toZ);
        }
    }

    /**
     * Replaced as a whole list and never mutated, so render iterates over a consistent snapshot.
     * It is static, so every instance shares it.
     */
    private static volatile List<Mate> mates = List.of();
    private static volatile int viewerRole = 0;
    private static volatile long teamUpdatedAt = 0;

    public MinimapOverlay(GameState gameState, ZenaConfig config) {
        super("minimap", "Minimap", gameState, config);
    }

    /** One teammate's reported role and position. */
    public record TeamEntry(String name, int role, float x, float z) {
    }

    /**
     * Matched by name. New names start at their reported position, and names missing from the
     * update disappear.
     */
    public static void onTeamUpdate(int role, List<TeamEntry> entries) {
        long now = System.currentTimeMillis();
        // Index last frame to keep each marker moving from where it was drawn — no visual teleports.
        Map<String, Mate> old = new HashMap<>();
        for (Mate m : mates) old.put(m.name(), m);

        List<Mate> next = new ArrayList<>(entries.size());
        for (TeamEntry e : entries) {
            Mate prev = old.get(e.name());
            double fx = prev != null ? prev.x(now) : e.x();
            double fz = prev != null ? prev.z(now) : e.z();
            next.add(new Mate(e.name(), e.role(), fx, fz, e.x(), e.z(), now));
        }
        mates = next;
        viewerRole = role;
        teamUpdatedAt = now;
    }

    @Override
    public void tick(Minecraft client) {
        if (gameState.getPhase() != GamePhase.GAME) return;
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        if (player == null || level == null) return;

        if (buildRow == 0) {
            buildCX = Mth.floor(player.getX());
            buildCZ = Mth.floor(player.getZ());
            buildY = Mth.floor(player.getY());
        }

        // At 12 rows per tick, rows 0..11, 12..23 and so on are sampled, and the 11th tick covers
        // rows 120..127.
        int end = Math.min(TEX, buildRow + ROWS_PER_TICK);
        for (int r = buildRow; r < end; r++) {
            int wz = buildCZ - HALF + r;
            for (int c = 0; c < TEX; c++) {
                // Row 0 is flagged so it is not shaded against heights left over from row 127 of
                // the previous frame.
                buffer[r * TEX + c] = sample(level, buildCX - HALF + c, wz, c, r == 0);
            }
        }
        buildRow = end;
        // Uploads only a complete frame, so a half-sampled image is never shown.
        if (buildRow >= TEX) {
            buildRow = 0;
            upload();
        }
    }

    /**
     * The color of one column: walks down from {@link #SCAN_UP} above to {@link #SCAN_DOWN} below
     * the player's Y and colors the first block that shows on a map, shaded by its height relative
     * to the column's northern neighbor and faded with depth below the player.
     */
    private int sample(ClientLevel level, int x, int z, int col, boolean firstRow) {
        // Unloaded chunk: forget the height and leave the pixel transparent.
        if (!level.hasChunk(x >> 4, z >> 4)) {
            prevHeights[col] = Integer.MIN_VALUE;
            return 0;
        }

        int top = buildY + SCAN_UP;
        int bottom = buildY - SCAN_DOWN;
        for (int y = top; y >= bottom; y--) {
            BlockState state = level.getBlockState(pos.set(x, y, z));
            if (state.isAir()) continue;
            MapColor mapColor = state.getMapColor(level, pos);
            if (mapColor == MapColor.NONE) continue; // blocks that don't show on maps
            // Reads the northern height before this row overwrites it.
            int north = prevHeights[col];
            prevHeights[col] = y;
            // MapColor is only the fallback while the state's real color is unresolved.
            int argb = colors.colorOf(state, level, pos);
            if (argb == BlockColorCache.UNKNOWN) {
                argb = mapColor.calculateARGBColor(MapColor.Brightness.HIGH);
            }
            boolean fluid = !state.getFluidState().isEmpty();

            // Slope shading: above the north neighbor = lit; below it = shadow side.
            // Row 0 has no north heights yet, and fluids are flat, so both stay unshaded.
            float shade = 0.86f;
            if (!firstRow && north != Integer.MIN_VALUE && !fluid) {
                if (y > north) shade = 1.00f;
                else if (y < north) shade = 0.71f;
            }
            // Blocks above the player's head are drawn fully lit.
            if (y > buildY + 1) shade = 1.00f;

            // A slight fade per block of depth below the player.
            float brightness = shade * Mth.clamp(1f - (buildY - 1 - y) * 0.035f, 0.50f, 1.00f);
            // The fade factor is 1 down to Y-1 and reaches its 0.5 floor about 15 blocks lower.
            // Ten blocks below gives 1 - 10*0.035 = 0.65, and with the flat 0.86 shade that is
            // 0.559.
            int red = (int) (((argb >> 16) & 0xFF) * brightness);
            int green = (int) (((argb >> 8) & 0xFF) * brightness);
            int blue = (int) ((argb & 0xFF) * brightness);
            return 0xFF000000 | (red << 16) | (green << 8) | blue;
        }
        prevHeights[col] = bottom - 1; // a missed column must not create a fake slope later
        // An opaque near-black pixel marks a loaded column with nothing in the scan range.
        return 0xFF0C0C10; // nothing found in the scanned range
    }

    private void upload() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (texture == null) {
                // Created and registered under TEX_ID once, then reused for every later frame.
                texture = new DynamicTexture(() -> "zenamod_minimap", TEX, TEX, true);
                mc.getTextureManager().register(TEX_ID, texture);
            }
            NativeImage img = texture.getPixels();
            if (img == null) return;
            for (int r = 0; r < TEX; r++) {
                for (int c = 0; c < TEX; c++) {
                    img.setPixel(c, r, buffer[r * TEX + c]);
                }
            }
            texture.upload();
            // The center is updated only after a successful upload, so the draw offset always
            // matches the image on screen.
            shownCX = buildCX;
            shownCZ = buildCZ;
            hasImage = true;
        } catch (Throwable ignored) {
            // a texture failure only costs the minimap image
        }
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (gameState.getPhase() != GamePhase.GAME) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        if (ZenCompat.screen(mc) instanceof InterfaceEditScreen) return;

        int size = config.getMinimapSize();
        int sw = mc.getWindow().getGuiScaledWidth();
        // A negative coordinate in the config means the default top-right corner with a 6 px
        // margin.
        int x = config.getMinimapX() >= 0 ? config.getMinimapX() : sw - size - 6;
        int y = config.getMinimapY() >= 0 ? config.getMinimapY() : 6;
        float cx = x + size / 2f;
        float cy = y + size / 2f;

        float partial = tickCounter.getGameTimeDeltaPartialTick(true);
        double px = Mth.lerp(partial, player.xo, player.getX());
        double pz = Mth.lerp(partial, player.zo, player.getZ());
        float yaw = player.getViewYRot(partial);

        boolean rotate = config.isMinimapRotate();
        // Rotating: the terrain turns so the view direction points up; otherwise north stays up.
        float theta = rotate ? (float) Math.toRadians(-yaw - 180f) : 0f;
        // The map shows at least size/MAX_VIEW_BLOCKS px per block. For example, size 90 gives a
        // scale of at least 1, and a 90-block square has a diagonal of about 127 blocks, which
        // fits in 128.
        float scale = Math.max(config.getMinimapZoom(), size / MAX_VIEW_BLOCKS);

        long now = System.currentTimeMillis();
        int frame = roleColor(viewerRole);

        ctx.fill(x, y, x + size, y + size, 0xE0101014);

        if (hasImage) {
            ctx.enableScissor(x, y, x + size, y + size);
            ctx.pose().pushMatrix();
            ctx.pose().translate(cx, cy);
            ctx.pose().rotate(theta);
            ctx.pose().scale(scale, scale);
            // Sampled-center offset (not player-now) so it rides along smoothly between rebuilds.
            ctx.pose().translate((float) (shownCX - HALF - px), (float) (shownCZ - HALF - pz));
            // Draws the whole texture as 128x128 units; the pose above turns one unit into one
            // block.
            ctx.blit(TEX_ID, 0, 0, TEX, TEX, 0f, 1f, 0f, 1f);
            ctx.pose().popMatrix();
            ctx.disableScissor();
        }

        // Team markers: rotated like the terrain, clamped to the map edge.
        if (now - teamUpdatedAt < TEAM_TIMEOUT_MS) {
            float cos = Mth.cos(theta);
            float sin = Mth.sin(theta);
            float limit = size / 2f - 3f;
            for (Mate m : mates) {
                double dx = m.x(now) - px;
                double dz = m.z(now) - pz;
                // Applies the same rotation as the terrain pose to the world offset, with +X to
                // the right and +Z down before rotating.
                float sx = (float) (dx * cos - dz * sin) * scale;
                float sy = (float) (dx * sin + dz * cos) * scale;
                boolean edge = Math.abs(sx) > limit || Math.abs(sy) > limit;
                if (edge) {
                    // Scales along the ray so the marker keeps its direction. For example, (100,
                    // 20) with limit 47 becomes (47, 9.4).
                    float k = limit / Math.max(Math.abs(sx), Math.abs(sy));
                    sx *= k;
                    sy *= k;
                }
                int mx = Math.round(cx + sx);
                int my = Math.round(cy + sy);
                int color = 0xFF000000 | roleColor(m.role);
                // Markers clamped to the edge shrink to radius 1, and roles 2 and 3 are drawn
                // larger.
                int r = edge ? 1 : (m.role == 2 || m.role == 3 ? 3 : 2);
                // A black square one pixel larger on every side outlines the marker.
                ctx.fill(mx - r - 1, my - r - 1, mx + r + 1, my + r + 1, 0xFF000000);
                ctx.fill(mx - r, my - r, mx + r, my + r, color);
            }
        }

        // Self: arrow in the viewer's role color
        drawSelfArrow(ctx, cx, cy, rotate ? 0f : (float) Math.toRadians(yaw + 180f),
                0xFF000000 | frame);

        // N label on the map edge in the direction of north.
        Font font = mc.font;
        // North (world -Z) rotated by theta lands at (sin, -cos) on screen.
        float nx = Mth.sin(theta);
        float ny = -Mth.cos(theta);
        // Pushes the label out along that direction until it is 5 px inside the square's edge.
        float nk = (size / 2f - 5f) / Math.max(Math.abs(nx), Math.abs(ny));
        int lx = Math.round(cx + nx * nk);
        int ly = Math.round(cy + ny * nk);
        ctx.fill(lx - 4, ly - 5, lx + 4, ly + 5, 0xC0000000);
        ctx.text(font, "N", lx - font.width("N") / 2 + 1, ly - 4, 0xFFFF5E5E, false);

        NeonUI.strokeRect(ctx, x - 1, y - 1, size + 2, size + 2, 0xFF000000 | frame);
    }

    /** Self marker — an outlined arrow pointing toward local -Y before rotating by {@code angle}. */
    private static void drawSelfArrow(GuiGraphicsExtractor ctx, float cx, float cy, float angle, int color) {
        ctx.pose().pushMatrix();
        ctx.pose().translate(cx, cy);
        ctx.pose().rotate(angle);
        for (int i = 0; i < 5; i++) {
            ctx.fill(-1 - i, -4 + i, 2 + i, -3 + i, 0xFF000000);
        }
        for (int i = 0; i < 4; i++) {
            ctx.fill(-i, -3 + i, 1 + i, -2 + i, color);
        }
        ctx.fill(-1, 1, 2, 3, color);
        ctx.pose().popMatrix();
    }

    /** Role id -> RGB. 1 uses the second theme accent, 2 amber, 3 purple, others the first accent. */
    private int roleColor(int role) {
        return switch (role) {
            // Alpha is stripped so callers can OR in their own.
            case 1 -> NeonUI.accent2(config) & 0x00FFFFFF;
            case 2 -> 0x00F59E0B;
            case 3 -> PURPLE;
            default -> NeonUI.accent1(config) & 0x00FFFFFF;
        };
    }

    @Override
    public void onReset() {
        // The team state is static, so it is cleared here as well. hasImage hides the old terrain
        // until the next full frame is uploaded.
        mates = List.of();
        teamUpdatedAt = 0;
        buildRow = 0;
        hasImage = false;
        colors.clear();
    }
}
