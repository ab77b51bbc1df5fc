/* Stand-in for Minecraft's Vec3: only the members ZenaMod calls. */
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** Unit vector looking along pitch/yaw in degrees (yaw 0 = +Z, yaw 90 = -X, pitch 90 = down). */
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        // Uses exact trigonometry; Minecraft uses Mth's table-based sin and cos here.
        double p = Math.toRadians(pitch), w = Math.toRadians(yaw);
        return new Vec3(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public Vec3 add(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 subtract(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }

    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public double distanceTo(Vec3 o) { return subtract(o).length(); }

    public double x() { return x; }

    public double y() { return y; }

    public double z() { return z; }

    /**
     * Prints two decimals; Minecraft's Vec3 prints the full values.
     */
    @Override public String toString() { return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z); }
}
