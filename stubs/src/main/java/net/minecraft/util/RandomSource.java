/* Stand-in for Minecraft's RandomSource: only the members ZenaMod calls (backed by java.util.Random). */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public void setSeed(long s) { r.setSeed(s); }
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public float nextFloat() { return r.nextFloat(); }
        };
    }

    void setSeed(long seed);

    int nextInt(int bound);

    float nextFloat();
}
