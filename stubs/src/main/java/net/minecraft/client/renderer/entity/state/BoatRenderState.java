/* Stand-in for Minecraft's BoatRenderState: only the members ZenaMod calls (plain fields). */
package net.minecraft.client.renderer.entity.state;

public class BoatRenderState extends EntityRenderState {
    public float yRot;
}
