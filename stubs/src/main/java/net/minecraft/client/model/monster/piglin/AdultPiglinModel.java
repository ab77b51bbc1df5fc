/* Stand-in for Minecraft's AdultPiglinModel: only the members ZenaMod calls. */
package net.minecraft.client.model.monster.piglin;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.PiglinRenderState;

public class AdultPiglinModel extends HumanoidModel<PiglinRenderState> {
    public AdultPiglinModel(ModelPart root) { super(root); }
}
