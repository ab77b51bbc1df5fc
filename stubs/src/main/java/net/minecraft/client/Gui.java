/* Stand-in for Minecraft's client GUI holder: the open screen and the in-game HUD, only the members ZenaMod calls. */
package net.minecraft.client;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /** The in-game HUD: holds the chat. */
    public static class Hud {
        private final ChatComponent chat = new ChatComponent();

        public ChatComponent getChat() { return chat; }
    }

    public final Hud hud = new Hud();
    private final Minecraft minecraft;

    Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return minecraft.screen; }

    public void setScreen(Screen screen) { minecraft.setScreen(screen); }
}
