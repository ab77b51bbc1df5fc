/* Stand-in for Minecraft's Style: colour, formats and click/hover events of a text (immutable). */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false, null, null);

    private final ChatFormatting color;
    private final boolean bold;
    private final boolean underlined;
    private final boolean strikethrough;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, boolean bold, boolean underlined, boolean strikethrough,
                  ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /**
     * Gives the ChatFormatting itself, whereas Minecraft's Style returns a TextColor here.
     */
    public ChatFormatting getColor() { return color; }
    public boolean isBold() { return bold; }
    public boolean isUnderlined() { return underlined; }
    public boolean isStrikethrough() { return strikethrough; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }

    public Style withColor(ChatFormatting c) {
        return new Style(c, bold, underlined, strikethrough, clickEvent, hoverEvent);
    }

    public Style withBold(boolean b) {
        return new Style(color, b, underlined, strikethrough, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean u) {
        return new Style(color, bold, u, strikethrough, clickEvent, hoverEvent);
    }

    public Style withStrikethrough(boolean s) {
        return new Style(color, bold, underlined, s, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent e) {
        return new Style(color, bold, underlined, strikethrough, e, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent e) {
        return new Style(color, bold, underlined, strikethrough, clickEvent, e);
    }

    /** A colour replaces the colour; a format is switched on. */
    public Style applyFormat(ChatFormatting f) {
        switch (f) {
            case BOLD: return withBold(true);
            case UNDERLINE: return withUnderlined(true);
            case STRIKETHROUGH: return withStrikethrough(true);
            default: return withColor(f);
        }
    }
}
