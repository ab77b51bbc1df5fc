/* Stand-in for Mojang's Axis: only the members ZenaMod calls (a turn about one axis, no JOML). */
package com.mojang.math;

public enum Axis {
    XN(-1, 0, 0), XP(1, 0, 0), YN(0, -1, 0), YP(0, 1, 0), ZN(0, 0, -1), ZP(0, 0, 1);

    private final float x, y, z;

    Axis(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public Turn rotationDegrees(float degrees) { return new Turn(x, y, z, (float) Math.toRadians(degrees)); }

    public Turn rotation(float radians) { return new Turn(x, y, z, radians); }

    /** A rotation of {@code radians} about the unit axis (x, y, z); stands in for the quaternion. */
    public record Turn(float x, float y, float z, float radians) {
    }
}
