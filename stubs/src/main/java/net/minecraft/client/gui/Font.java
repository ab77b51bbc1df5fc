/* Stand-in for Minecraft's Font: text widths on a fixed grid (6 px a character, § codes take no room). */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            if (!Character.isLowSurrogate(text.charAt(i))) w += CHAR_WIDTH;
        }
        return w;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        for (int end = text.length(); end > 0; end--) {
            if (width(text.substring(0, end)) <= maxWidth) return text.substring(0, end);
        }
        return "";
    }
}
