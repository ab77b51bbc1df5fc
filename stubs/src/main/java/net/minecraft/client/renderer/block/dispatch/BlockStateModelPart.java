/* Stand-in for Minecraft's BlockStateModelPart: quads per face; only the members ZenaMod calls. */
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public interface BlockStateModelPart {
    /** The quads culled by {@code side}, or those with no cull face when it is null. */
    List<BakedQuad> getQuads(Direction side);
}
