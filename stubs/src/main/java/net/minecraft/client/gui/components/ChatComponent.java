/* Stand-in for Minecraft's ChatComponent (the chat box): lines added here are printed as "chat-shown <text>" (then "chat-link <url>" when clicking opens a URL). */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import standin.Out;

public class ChatComponent {
    private final List<Component> lines = new ArrayList<>();

    /** A line written by the client itself (not received from the server). */
    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public void addMessage(Component message) {
        // Lines are kept without limit, whereas Minecraft drops the oldest past 100.
        lines.add(message);
        Out.line("chat-shown " + message.getString());
        if (message.getStyle().getClickEvent() instanceof ClickEvent.OpenUrl url) Out.line("chat-link " + url.uri());
    }

    public List<Component> lines() { return Collections.unmodifiableList(lines); }

    public void clearMessages() { lines.clear(); }
}
