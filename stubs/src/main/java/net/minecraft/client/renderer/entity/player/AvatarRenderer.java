/* Stand-in for Minecraft's AvatarRenderer (the player renderer): a humanoid model with the default skin. */
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderer extends LivingEntityRenderer<AbstractClientPlayer, AvatarRenderState, HumanoidModel<AvatarRenderState>> {
    public AvatarRenderer(EntityModelSet models) {
        // Every player gets the default skin in this stub, whereas Minecraft uses each player's
        // own skin.
        super(new HumanoidModel<>(models.bakeLayer(ModelLayers.PLAYER)), PlayerSkin.defaultSkin().body().texturePath(),
                AvatarRenderState::new);
    }
}
