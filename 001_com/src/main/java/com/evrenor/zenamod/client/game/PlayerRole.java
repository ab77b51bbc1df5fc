/*
 * Lists the four player roles, each pairing a display label with a packed hexadecimal colour
 * value.
 */
package com.evrenor.zenamod.client.game;

public enum PlayerRole {
    HUMAIN("Humain", 0x00DDFF),
    ZOMBIE("Zombie", 0xFF5E5E),
    ROI("Roi", 0xF59E0B),
    PREMIER_ZOMBIE("Premier Zombie", 0xC93A3A);

    public final String displayName;
    public final int color;

    PlayerRole(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }
}
