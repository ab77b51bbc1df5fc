/* Stand-in for Minecraft's Window: only the members ZenaMod calls. No real window: a size and a GUI scale. */
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private int guiScale;

    /**
     * Only stores the three values; Minecraft's Window is built from display settings and creates
     * a GLFW window.
     */
    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** Host: resizes the window. */
    public void setSize(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }

    /**
     * The GLFW window handle. There is no native window here, and nothing initialises GLFW, so GLFW
     * calls given this non-null placeholder return at once (GLFW_NOT_INITIALIZED).
     */
    public long handle() { return 1L; }
}
