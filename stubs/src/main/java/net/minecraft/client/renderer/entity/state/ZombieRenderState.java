/* Stand-in for Minecraft's ZombieRenderState: only the members ZenaMod calls. */
package net.minecraft.client.renderer.entity.state;

public class ZombieRenderState extends HumanoidRenderState {
    public boolean isAggressive;
}
