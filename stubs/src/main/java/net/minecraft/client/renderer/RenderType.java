/* Stand-in for Minecraft's RenderType: a named way to draw, with its texture. */
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;

    private RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    /**
     * Builds a new instance each call, while Minecraft caches one per texture.
     */
    public static RenderType entityCutoutNoCull(Identifier texture) { return new RenderType("entity_cutout_no_cull", texture); }

    public String name() { return name; }

    public Identifier texture() { return texture; }

    @Override public String toString() { return name + "[" + texture + "]"; }
}
