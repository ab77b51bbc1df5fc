/*
 * Turns block states into ARGB colors for the minimap. Fluids return at once: water uses the biome
 * water color, dimmed, and lava a fixed color. Any other state is resolved once into a sprite and
 * tint index, which is cached in states. Its sprite's average color is then looked up in
 * spriteColors. On the first miss, the sprite is marked PENDING and queued for averageOf on the
 * loader thread, and UNKNOWN is returned until the result lands. Callers keep asking each frame,
 * and clear() drops both caches.
 */
package com.evrenor.zenamod.client.feature.minimap;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Resolves a block state's on-screen color: the sprite of its model's top face (or any face, or
 * the particle sprite), averaged from the sprite's texture PNG and multiplied by the block tint.
 * Water and lava get fixed colors. Results are cached per state and per sprite; sprite averages
 * are computed on a background thread.
 */
final class BlockColorCache {

    /**
     * Also stored by averageOf for unreadable or fully transparent sprites, so such sprites keep
     * returning UNKNOWN and are not queued again until clear().
     */
    static final int UNKNOWN = 0;
    /**
     * Placeholder that makes spriteColors non-null for a queued sprite, so later calls return
     * UNKNOWN instead of queuing it again.
     */
    private static final int PENDING = 1;
    /**
     * Cached for states with no model or whose resolve threw, so the model lookup is not repeated
     * for them.
     */
    private static final StateInfo NO_MODEL = new StateInfo(null, -1);

    /** What a state renders as: its best top-face sprite and whether that face is tinted. */
    private record StateInfo(Identifier sprite, int tintIndex) {
    }

    private final Map<BlockState, StateInfo> states = new ConcurrentHashMap<>();

    /** sprite -> RGB average, {@link #PENDING} while it is being read off-thread. */
    private final Map<Identifier, Integer> spriteColors = new ConcurrentHashMap<>();

    /**
     * One daemon thread at minimum priority, so sprite reads run one at a time in queue order and
     * never keep the JVM alive.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "ZenaMod-MinimapColors");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    /**
     * Fixed seed, reset in each resolve, so a model with random variants yields the same parts,
     * and so the same sprite, every time.
     */
    private final RandomSource random = RandomSource.create(42L);
    /**
     * Scratch list reused across resolve calls and cleared at the start of each one.
     */
    private final List<BlockStateModelPart> parts = new ArrayList<>();

    /** The state's color ARGB, or {@link #UNKNOWN} while it is not (yet) resolved. */
    int colorOf(BlockState state, ClientLevel level, BlockPos pos) {
        FluidState fluid = state.getFluidState();
        if (!fluid.isEmpty()) {
            if (fluid.getType().isSame(Fluids.WATER)) {
                int water = BiomeColors.getAverageWaterColor(level, pos) & 0xFFFFFF;
                // Scales each channel by 208/255; for example, a red of 63 becomes 63*208/255 =
                // 51.
                return 0xFF000000 | multiply(water, 0xFFD0D0D0);
            }
            if (fluid.getType().isSame(Fluids.LAVA)) {
                return 0xFFD4600F;
            }
        }

        StateInfo info = states.computeIfAbsent(state, this::resolve);
        if (info.sprite() == null) {
            return UNKNOWN;
        }

        Integer base = spriteColors.get(info.sprite());
        if (base == null) {
            // Set before queuing, so calls made while the read runs see PENDING rather than null.
            spriteColors.put(info.sprite(), PENDING);
            Identifier sprite = info.sprite();
            loader.execute(() -> spriteColors.put(sprite, averageOf(sprite)));
            return UNKNOWN;
        }
        if (base == PENDING || base == UNKNOWN) {
            return UNKNOWN;
        }

        int rgb = base;
        if (info.tintIndex() >= 0) {
            try {
                BlockTintSource source = Minecraft.getInstance().getBlockColors().getTintSource(state, info.tintIndex());
                if (source != null) {
                    int tint = source.colorInWorld(state, level, pos);
                    // A tint of -1 has every channel at 255, so skipping it gives the same color
                    // as multiplying by it.
                    if (tint != -1) {
                        rgb = multiply(rgb, tint);
                    }
                }
            } catch (Throwable ignored) {
                // unresolvable tint — keep the untinted texture color
            }
        }
        // multiply leaves the alpha byte at zero, so the opaque alpha is forced here.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    private StateInfo resolve(BlockState state) {
        try {
            BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
            if (model == null) {
                return NO_MODEL;
            }
            // Without this, parts from the previously resolved state would stay in the list.
            parts.clear();
            random.setSeed(42L);
            model.collectParts(random, parts);

            // Order of preference: the first upward quad, then the first quad in the
            // null-direction list, then the particle sprite.
            BakedQuad best = null;
            for (BlockStateModelPart part : parts) {
                List<BakedQuad> up = part.getQuads(Direction.UP);
                if (!up.isEmpty()) {
                    best = up.get(0);
                    break;
                }
            }
            if (best == null) {
                for (BlockStateModelPart part : parts) {
                    List<BakedQuad> any = part.getQuads(null);
                    if (!any.isEmpty()) {
                        best = any.get(0);
                        break;
                    }
                }
            }

            if (best != null) {
                BakedQuad.MaterialInfo mat = best.materialInfo();
                // -1 marks an untinted face; colorOf only looks up a tint when the index is 0 or
                // more.
                return new StateInfo(nameOf(mat.sprite()), mat.isTinted() ? mat.tintIndex() : -1);
            }
            TextureAtlasSprite particle = model.particleMaterial().sprite();
            return new StateInfo(nameOf(particle), -1);
        } catch (Throwable t) {
            return NO_MODEL;
        }
    }

    private static Identifier nameOf(TextureAtlasSprite sprite) {
        return sprite == null ? null : sprite.contents().name();
    }

    /** Alpha-weighted RGB average of the sprite's first square frame, read from its texture PNG. */
    private static int averageOf(Identifier sprite) {
        // For example, sprite minecraft:block/stone is read from
        // minecraft:textures/block/stone.png.
        Identifier file = Identifier.fromNamespaceAndPath(sprite.getNamespace(), "textures/" + sprite.getPath() + ".png");
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(file);
             NativeImage img = NativeImage.read(in)) {
            int w = img.getWidth();
            // Height is capped at the width, so a 16x512 strip of stacked frames averages only its
            // top 16x16 frame.
            int h = Math.min(img.getHeight(), w);
            long r = 0;
            long g = 0;
            long b = 0;
            long weight = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = img.getPixel(x, y);
                    int a = (argb >>> 24) & 0xFF;
                    // Nearly transparent pixels are skipped so cut-out areas do not darken the
                    // average.
                    if (a < 16) {
                        continue;
                    }
                    r += ((argb >> 16) & 0xFF) * (long) a;
                    g += ((argb >> 8) & 0xFF) * (long) a;
                    b += (argb & 0xFF) * (long) a;
                    weight += a;
                }
            }
            if (weight == 0) {
                return UNKNOWN;
            }
            // Alpha weights each pixel: reds 200 at alpha 255 and 100 at alpha 128 give
            // (51000+12800)/383 = 166.
            int rgb = ((int) (r / weight) << 16) | ((int) (g / weight) << 8) | (int) (b / weight);
            // keep real colors apart from the UNKNOWN/PENDING markers
            return (rgb == UNKNOWN || rgb == PENDING) ? 0x020202 : rgb;
        } catch (Throwable t) {
            return UNKNOWN;
        }
    }

    /**
     * Multiplies channel by channel; a tint channel of 255 leaves that channel unchanged, and the
     * tint's alpha is ignored.
     */
    private static int multiply(int rgb, int tint) {
        int r = ((rgb >> 16) & 0xFF) * ((tint >> 16) & 0xFF) / 255;
        int g = ((rgb >> 8) & 0xFF) * ((tint >> 8) & 0xFF) / 255;
        int b = (rgb & 0xFF) * (tint & 0xFF) / 255;
        return (r << 16) | (g << 8) | b;
    }

    void clear() {
        states.clear();
        spriteColors.clear();
    }
}
