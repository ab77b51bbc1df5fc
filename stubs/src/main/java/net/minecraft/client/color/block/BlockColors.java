/* Stand-in for Minecraft's BlockColors: one fixed foliage tint for grass and leaves. */
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /**
     * One colour is used everywhere, whereas Minecraft's grass and leaf tints follow the biome.
     */
    private static final BlockTintSource FOLIAGE = (state, level, pos) -> 0x6FA848;

    /** Null when the block is not tinted. */
    public BlockTintSource getTintSource(BlockState state, int tintIndex) {
        String p = state.path();
        return tintIndex == 0 && (p.contains("grass") || p.contains("leaves")) ? FOLIAGE : null;
    }
}
