/* Stand-in for Minecraft's GameRenderer: only the members ZenaMod calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class GameRenderer {
    private RenderTarget mainRenderTarget;

    /** The main framebuffer; null until the host gives one. */
    public RenderTarget mainRenderTarget() { return mainRenderTarget; }

    /** Host: the main framebuffer. */
    public void setMainRenderTarget(RenderTarget target) { this.mainRenderTarget = target; }
}
