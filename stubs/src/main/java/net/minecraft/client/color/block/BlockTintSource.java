/* Stand-in for Minecraft's BlockTintSource: only the members ZenaMod calls. */
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    /** RGB tint, or -1 for none. */
    int colorInWorld(BlockState state, BlockGetter level, BlockPos pos);
}
