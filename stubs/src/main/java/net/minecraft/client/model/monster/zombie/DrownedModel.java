/* Stand-in for Minecraft's DrownedModel: only the members ZenaMod calls. */
package net.minecraft.client.model.monster.zombie;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;

public class DrownedModel extends ZombieModel<ZombieRenderState> {
    public DrownedModel(ModelPart root) { super(root); }
}
