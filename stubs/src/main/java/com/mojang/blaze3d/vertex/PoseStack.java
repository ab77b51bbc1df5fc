/* Stand-in for Mojang's PoseStack: a stack of 4x4 transforms (no JOML), only the members ZenaMod calls. */
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1})); }

    /** One entry: a column-major 4x4 matrix. */
    public static final class Pose {
        final float[] m;

        Pose(float[] m) { this.m = m; }

        /** Where the local point (x, y, z) lands. */
        public float[] transform(float x, float y, float z) {
            return new float[] {
                    m[0] * x + m[4] * y + m[8] * z + m[12],
                    m[1] * x + m[5] * y + m[9] * z + m[13],
                    m[2] * x + m[6] * y + m[10] * z + m[14]};
        }
    }

    public void pushPose() { stack.push(new Pose(stack.peek().m.clone())); }

    public void popPose() {
        if (stack.size() <= 1) throw new IllegalStateException("pose stack underflow");
        stack.pop();
    }

    public Pose last() { return stack.peek(); }

    public boolean isEmpty() { return stack.size() == 1; }

    public void translate(float x, float y, float z) {
        mul(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, z, 1});
    }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) {
        mul(new float[] {x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1});
    }

    /**
     * Takes an axis and angle instead of the JOML quaternion that Minecraft's mulPose takes.
     */
    public void mulPose(Axis.Turn t) {
        float c = (float) Math.cos(t.radians()), s = (float) Math.sin(t.radians()), k = 1 - c;
        float x = t.x(), y = t.y(), z = t.z();
        mul(new float[] {
                k * x * x + c, k * x * y + s * z, k * x * z - s * y, 0,
                k * x * y - s * z, k * y * y + c, k * y * z + s * x, 0,
                k * x * z + s * y, k * y * z - s * x, k * z * z + c, 0,
                0, 0, 0, 1});
    }

    private void mul(float[] r) {
        float[] a = stack.peek().m;
        float[] out = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float v = 0;
                for (int i = 0; i < 4; i++) v += a[i * 4 + row] * r[col * 4 + i];
                out[col * 4 + row] = v;
            }
        }
        System.arraycopy(out, 0, a, 0, 16);
    }
}
