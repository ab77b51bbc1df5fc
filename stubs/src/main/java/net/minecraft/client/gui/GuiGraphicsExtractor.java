/* Stand-in for Minecraft's GuiGraphicsExtractor: each 2D draw call is printed as one line through standin.Out. */
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import standin.Out;

/**
 * Output lines (positions after the pose transform, rounded to whole GUI pixels):
 * {@code text "<plain>" <x> <y> #<argb>} (plus {@code  scale <s>} when the pose is scaled),
 * {@code fill <x1> <y1> <x2> <y2> #<argb>}, {@code blit <texture> <x1> <y1> <x2> <y2>},
 * {@code scissor <x1> <y1> <x2> <y2>} and {@code scissor off}.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack();

    public Matrix3x2fStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Out.line("fill " + pose.px(x1, y1) + " " + pose.py(x1, y1) + " " + pose.px(x2, y2) + " " + pose.py(x2, y2)
                + " " + hex(color));
    }

    /**
     * The font and shadow arguments are ignored and only a line is printed, whereas Minecraft
     * draws the glyphs, with a shadow when asked.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        String s = text == null ? "" : text;
        Out.line("text \"" + s.replace("\"", "\\\"") + "\" " + pose.px(x, y) + " " + pose.py(x, y) + " " + hex(color)
                + (Math.abs(pose.scale() - 1f) > 1e-4f ? String.format(java.util.Locale.ROOT, " scale %.2f", pose.scale()) : ""));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    /** Text centred on x, with a shadow. */
    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Draws the part (u1..u2, v1..v2) of a texture into the rectangle (x1, y1)-(x2, y2). */
    public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) {
        // Only the target rectangle is printed and the u and v arguments are ignored, whereas
        // Minecraft draws that region of the texture.
        Out.line("blit " + texture + " " + pose.px(x1, y1) + " " + pose.py(x1, y1) + " " + pose.px(x2, y2) + " "
                + pose.py(x2, y2));
    }

    /**
     * Each call prints its own rectangle and disableScissor always turns clipping fully off,
     * whereas Minecraft keeps a stack that cuts a nested scissor to the outer one and returns to
     * it on disable.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Out.line("scissor " + pose.px(x1, y1) + " " + pose.py(x1, y1) + " " + pose.px(x2, y2) + " " + pose.py(x2, y2));
    }

    public void disableScissor() {
        Out.line("scissor off");
    }

    private static String hex(int argb) {
        return String.format("#%08X", argb);
    }

    /** Stand-in for JOML's Matrix3x2fStack: a 2D affine transform with push/pop. */
    public static final class Matrix3x2fStack {
        // x' = m00 * x + m10 * y + m20 ; y' = m01 * x + m11 * y + m21
        private float m00 = 1, m01 = 0, m10 = 0, m11 = 1, m20 = 0, m21 = 0;
        /**
         * This stack grows without limit, whereas JOML's stack has a fixed depth and pushMatrix
         * throws when it is full.
         */
        private final Deque<float[]> saved = new ArrayDeque<>();

        public Matrix3x2fStack pushMatrix() {
            saved.push(new float[] {m00, m01, m10, m11, m20, m21});
            return this;
        }

        public Matrix3x2fStack popMatrix() {
            if (saved.isEmpty()) throw new IllegalStateException("popMatrix without pushMatrix");
            float[] m = saved.pop();
            m00 = m[0]; m01 = m[1]; m10 = m[2]; m11 = m[3]; m20 = m[4]; m21 = m[5];
            return this;
        }

        public Matrix3x2fStack translate(float x, float y) {
            m20 += m00 * x + m10 * y;
            m21 += m01 * x + m11 * y;
            return this;
        }

        public Matrix3x2fStack scale(float sx, float sy) {
            m00 *= sx; m01 *= sx;
            m10 *= sy; m11 *= sy;
            return this;
        }

        /** Turns by an angle in radians. */
        public Matrix3x2fStack rotate(float angle) {
            float c = (float) Math.cos(angle);
            float s = (float) Math.sin(angle);
            float n00 = m00 * c + m10 * s, n01 = m01 * c + m11 * s;
            float n10 = m10 * c - m00 * s, n11 = m11 * c - m01 * s;
            m00 = n00; m01 = n01; m10 = n10; m11 = n11;
            return this;
        }

        int px(float x, float y) { return Math.round(m00 * x + m10 * y + m20); }

        int py(float x, float y) { return Math.round(m01 * x + m11 * y + m21); }

        /** Length of the transformed x axis. */
        float scale() {
            return (float) Math.sqrt(m00 * m00 + m01 * m01);
        }
    }
}
