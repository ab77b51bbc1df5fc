/* Stand-in for Minecraft's ConfirmLinkScreen: asks before opening a link; Enter or "Oui" says yes, Escape or "Non" says no. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private static final int KEY_ENTER = 257;
    private static final int BUTTON_W = 100;
    private static final int BUTTON_H = 20;

    private final BooleanConsumer callback;
    private final String url;
    private final boolean trusted;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(Component.literal("Open link?"));
        this.callback = callback;
        this.url = url;
        this.trusted = trusted;
    }

    public String getUrl() { return url; }

    private int buttonsY() { return height / 2 + 20; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.centeredText(font, title.getString(), width / 2, height / 2 - 30, 0xFFFFFFFF);
        ctx.centeredText(font, url, width / 2, height / 2 - 15, 0xFFAAAAAA);
        if (!trusted) ctx.centeredText(font, "Never open links from people that you don't trust!", width / 2, height / 2, 0xFFFF5555);
        // Only the two answer buttons are shown, whereas Minecraft's screen also has a button that
        // copies the link.
        int y = buttonsY();
        ctx.fill(width / 2 - 5 - BUTTON_W, y, width / 2 - 5, y + BUTTON_H, 0xFF505050);
        ctx.centeredText(font, "Oui", width / 2 - 5 - BUTTON_W / 2, y + 6, 0xFFFFFFFF);
        ctx.fill(width / 2 + 5, y, width / 2 + 5 + BUTTON_W, y + BUTTON_H, 0xFF505050);
        ctx.centeredText(font, "Non", width / 2 + 5 + BUTTON_W / 2, y + 6, 0xFFFFFFFF);
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int y = buttonsY();
        if (event.button() == 0 && event.y() >= y && event.y() < y + BUTTON_H) {
            if (event.x() >= width / 2 - 5 - BUTTON_W && event.x() < width / 2 - 5) {
                callback.accept(true);
                return true;
            }
            if (event.x() >= width / 2 + 5 && event.x() < width / 2 + 5 + BUTTON_W) {
                callback.accept(false);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ENTER) {
            callback.accept(true);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }

    /** Stand-in for fastutil's BooleanConsumer. */
    @FunctionalInterface
    public interface BooleanConsumer {
        void accept(boolean value);
    }
}
