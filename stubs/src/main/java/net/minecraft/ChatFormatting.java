/* Stand-in for Minecraft's ChatFormatting: the colours and formats ZenaMod names, with their § code. */
package net.minecraft;

public enum ChatFormatting {
    AQUA('b', 0x55FFFF),
    GRAY('7', 0xAAAAAA),
    GREEN('a', 0x55FF55),
    RED('c', 0xFF5555),
    WHITE('f', 0xFFFFFF),
    YELLOW('e', 0xFFFF55),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    UNDERLINE('n', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public char getChar() { return code; }

    public boolean isColor() { return color != null; }

    public boolean isFormat() { return color == null; }

    /** RGB of a colour, null for a format. */
    public Integer getColor() { return color; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
