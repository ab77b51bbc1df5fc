/* Stand-in for Minecraft's MutableComponent: a literal text whose style and siblings can be changed. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text == null ? "" : text;
    }

    @Override public String text() { return text; }

    @Override public Style getStyle() { return style; }

    /**
     * A read-only view in this stub; Minecraft's getSiblings returns the component's own mutable
     * list.
     */
    @Override public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        style = s;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() { return getString(); }
}
