/* Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage that the mod updates. */
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    private final Supplier<String> label;
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    public DynamicTexture(Supplier<String> label, int width, int height, boolean clear) {
        this(label, new NativeImage(width, height, clear));
    }

    public NativeImage getPixels() { return pixels; }

    /** Sends the pixels to the GPU in the game; here only counted. */
    public void upload() { uploads++; }

    public int uploadCount() { return uploads; }

    public String label() { return label.get(); }

    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
