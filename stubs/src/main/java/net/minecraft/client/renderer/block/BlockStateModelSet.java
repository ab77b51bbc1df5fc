/* Stand-in for Minecraft's BlockStateModelSet: the model of each block state, only the members ZenaMod calls.
   A state with no model put by the host gets a plain cube whose top sprite is named after the block. */
package net.minecraft.client.renderer.block;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new ConcurrentHashMap<>();

    /** The model of that state; null for air. */
    public BlockStateModel get(BlockState state) {
        if (state.isAir()) return null;
        return models.computeIfAbsent(state, BlockStateModelSet::cube);
    }

    /** Host: the model of a block state. */
    public void put(BlockState state, BlockStateModel model) { models.put(state, model); }

    private static BlockStateModel cube(BlockState state) {
        String ns = state.id().substring(0, state.id().indexOf(':'));
        TextureAtlasSprite sprite = new TextureAtlasSprite(Identifier.fromNamespaceAndPath(ns, "block/" + state.path()));
        // grass and leaves are tinted by the biome (tint index 0)
        boolean tinted = state.path().contains("grass") || state.path().contains("leaves");
        BakedQuad top = new BakedQuad(Direction.UP, new BakedQuad.MaterialInfo(sprite, tinted ? 0 : -1));
        // Only the top face has a quad and the other faces have none, where a block model in
        // Minecraft has faces on its other sides too.
        BlockStateModelPart part = side -> side == Direction.UP ? List.of(top) : List.of();
        Material particle = new Material(sprite);
        return new BlockStateModel() {
            @Override public void collectParts(RandomSource random, List<BlockStateModelPart> parts) { parts.add(part); }

            @Override public Material particleMaterial() { return particle; }
        };
    }
}
