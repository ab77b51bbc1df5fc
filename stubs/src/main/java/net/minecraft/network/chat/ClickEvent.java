/* Stand-in for Minecraft's ClickEvent: what clicking a chat text does (only "open a URL" is used). */
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {

    record OpenUrl(URI uri) implements ClickEvent {}
}
