/* Stand-in for Minecraft's Component: a text with a style and appended siblings. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** This component's own text, without the siblings. */
    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** Plain text of this component and its siblings (§ codes inside the strings are kept). */
    default String getString() {
        StringBuilder sb = new StringBuilder(text());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }
}
