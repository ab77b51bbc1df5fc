/* Stand-in for Blaze3D's NativeImage: RGBA pixels held off-heap (getPixel/setPixel speak ARGB). */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.lwjgl.system.MemoryUtil;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /** One little-endian int a pixel: bytes R, G, B, A in memory (ABGR as an int). */
    private ByteBuffer pixels;

    /**
     * clear is ignored: the direct buffer starts zeroed either way, while Minecraft leaves the
     * pixels uninitialised when clear is false.
     */
    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Decodes a PNG (or any image the JDK reads). */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage src = ImageIO.read(in);
        if (src == null) throw new IOException("Could not read image");
        NativeImage img = new NativeImage(src.getWidth(), src.getHeight(), false);
        for (int y = 0; y < img.height; y++) {
            for (int x = 0; x < img.width; x++) img.setPixel(x, y, src.getRGB(x, y));
        }
        return img;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** Colour at (x, y) as ARGB. */
    public int getPixel(int x, int y) {
        int abgr = buffer().getInt(index(x, y));
        return (abgr & 0xFF00FF00) | ((abgr >>> 16) & 0xFF) | ((abgr & 0xFF) << 16);
    }

    /** Sets (x, y) from an ARGB colour. */
    public void setPixel(int x, int y, int argb) {
        int abgr = (argb & 0xFF00FF00) | ((argb >>> 16) & 0xFF) | ((argb & 0xFF) << 16);
        buffer().putInt(index(x, y), abgr);
    }

    /** Address of the pixel memory (width * height ints, ABGR). */
    public long getPointer() {
        return MemoryUtil.memAddress(buffer());
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        return (y * width + x) * 4;
    }

    private ByteBuffer buffer() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    @Override
    public void close() {
        // Only drops the buffer, which the garbage collector frees later; Minecraft's close frees
        // the native memory at once.
        pixels = null;
    }
}
