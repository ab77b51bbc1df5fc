/* Stand-in for Blaze3D's InputConstants: only the input types ZenaMod names. */
package com.mojang.blaze3d.platform;

public class InputConstants {

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }
}
