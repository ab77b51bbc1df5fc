/* Stand-in for Minecraft's BiomeColors: one biome everywhere; only the members ZenaMod calls. */
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class BiomeColors {
    private BiomeColors() {}

    public static int getAverageWaterColor(BlockGetter level, BlockPos pos) { return 0xFF3F6FE0; }
}
