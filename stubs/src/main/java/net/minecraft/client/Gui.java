/* Stand-in for Minecraft's client GUI holder: the open screen and the in-game HUD, only the members ZenaMod calls. */
package net.minecraft.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import standin.Out;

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

    /** Host: one HUD frame: the main HUD (hotbar, health, food, XP bar), then the HUD layers in order. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        renderHotbarAndDecorations(graphics, delta);
        HudElementRegistry.render(graphics, delta);
    }

    /**
     * This draws nothing and only prints a line, whereas Minecraft draws the hotbar, health, food
     * and experience bar here.
     */
    private void renderHotbarAndDecorations(GuiGraphicsExtractor graphics, DeltaTracker delta) { Out.line("hud main"); }

    /** The vanilla crosshair layer. */
    public void renderCrosshair(GuiGraphicsExtractor graphics, DeltaTracker delta) { Out.line("hud minecraft:crosshair"); }
}
