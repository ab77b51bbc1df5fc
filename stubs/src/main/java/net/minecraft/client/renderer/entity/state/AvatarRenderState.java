/* Stand-in for Minecraft's AvatarRenderState (a player's render state): only the members ZenaMod calls. */
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
}
