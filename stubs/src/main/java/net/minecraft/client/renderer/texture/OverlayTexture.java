/* Stand-in for Minecraft's OverlayTexture: only the members ZenaMod calls. */
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    private OverlayTexture() {}

    /** Packed (u, v) coordinates of the overlay: no hurt tint, no white flash. */
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) { return u | v << 16; }
}
