/* Stand-in for Minecraft's SkeletonRenderState: only the members ZenaMod calls. */
package net.minecraft.client.renderer.entity.state;

public class SkeletonRenderState extends HumanoidRenderState {
    public boolean isAggressive;
}
