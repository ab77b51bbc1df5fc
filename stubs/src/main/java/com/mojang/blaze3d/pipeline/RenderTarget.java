/* Stand-in for Minecraft's RenderTarget: only the members ZenaMod calls. */
package com.mojang.blaze3d.pipeline;

/**
 * Empty; Minecraft's RenderTarget wraps a framebuffer.
 */
public class RenderTarget {
}
