/* Stand-in for Minecraft's EntityRenderState: what one entity looks like this frame (plain fields). */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    /** Packed block/sky light; full bright by default. */
    public int lightCoords = 0xF000F0;
    /** ARGB glow outline, 0 for none. */
    public int outlineColor;
    public boolean isInvisible;
}
