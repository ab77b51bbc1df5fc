/* Stand-in for Minecraft's Level: blocks set by the launcher's script and the entities in it. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Chunks (x, z packed in a long) that hold at least one block set by the script. */
    private final Set<Long> chunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    public Level() {}

    /** The launcher's `block x y z id`; "air" removes the block. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockPos p = pos.immutable();
        if (state.isAir()) blocks.remove(p); else blocks.put(p, state);
        chunks.add(chunkKey(p.getX() >> 4, p.getZ() >> 4));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.immutable());
        return s != null ? s : BlockState.AIR;
    }

    public boolean hasChunk(int chunkX, int chunkZ) { return chunks.contains(chunkKey(chunkX, chunkZ)); }

    private static long chunkKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    public int getMinY() { return -64; }

    public int getMaxY() { return 319; }

    public void addEntity(Entity e) {
        if (!entities.contains(e)) entities.add(e);
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && e.isAlive() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** Walks the ray in small steps and stops in the first solid block (fluids only if asked). */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 d = ctx.getTo().subtract(from);
        double len = d.length();
        // Samples the ray every 0.05 blocks or less (a 1-block ray gives 20 steps and 21 points)
        // and treats each non-air block as a full cube, where Minecraft steps through blocks
        // exactly by their shapes.
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale(i / (double) steps));
            BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
            BlockState s = getBlockState(bp);
            boolean fluid = !s.getFluidState().isEmpty();
            // Any fluid stops the ray unless the mode is NONE; SOURCE_ONLY, ANY and WATER act
            // alike here.
            if (!s.isAir() && (!fluid || ctx.fluid() != ClipContext.Fluid.NONE)) {
                return new BlockHitResult(p, bp, false);
            }
        }
        return BlockHitResult.miss(ctx.getTo());
    }
}
