/* Stand-in for Minecraft's BlockState: a block id (one state per block), only the members ZenaMod calls. */
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class BlockState {
    private static final Map<String, BlockState> BY_ID = new ConcurrentHashMap<>();

    public static final BlockState AIR = byId("minecraft:air");

    private final String id;

    private BlockState(String id) { this.id = id; }

    /** The one state of a block id ("stone" means "minecraft:stone"). */
    public static BlockState byId(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        return BY_ID.computeIfAbsent(full, BlockState::new);
    }

    /** "minecraft:stone" */
    public String id() { return id; }

    /** "stone" */
    public String path() { return id.substring(id.indexOf(':') + 1); }

    public boolean isAir() { return path().endsWith("air"); }

    public FluidState getFluidState() {
        String p = path();
        // Only water and lava blocks carry a fluid; in Minecraft, waterlogged blocks, kelp and
        // seagrass carry water too.
        if (p.equals("water")) return Fluids.WATER.defaultFluidState();
        if (p.equals("lava")) return Fluids.LAVA.defaultFluidState();
        return Fluids.EMPTY.defaultFluidState();
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return MapColor.forBlock(path()); }

    @Override public String toString() { return id; }
}
