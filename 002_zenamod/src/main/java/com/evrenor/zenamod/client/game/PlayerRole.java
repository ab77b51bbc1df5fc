/*
 * Player roles, each carrying a display label and an RGB color written as a hex integer.
 */
package com.evrenor.zenamod.client.game;

public enum PlayerRole {
    HUMAIN("Humain", 0x4A9BD9),
    ZOMBIE("Zombie", 0x2D8C3C),
    ROI("Roi", 0xFFB300),
    PREMIER_ZOMBIE("Premier Zombie", 0x8B0000);

    public final String displayName;
    public final int color;

    PlayerRole(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }
}
