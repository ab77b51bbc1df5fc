/* Stand-in for Minecraft's BlockStateModel: the parts a block state is drawn from; only the members ZenaMod calls. */
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.Material;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);

    Material particleMaterial();
}
