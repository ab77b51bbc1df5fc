/* Stand-in for Minecraft's PiglinRenderState: only the members ZenaMod calls. */
package net.minecraft.client.renderer.entity.state;

public class PiglinRenderState extends HumanoidRenderState {
}
