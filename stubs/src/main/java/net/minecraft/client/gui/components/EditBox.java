/* Stand-in for Minecraft's EditBox: a one-line text field (typing appends, Backspace deletes the last character). */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // Setting the same text calls no responder, and the responder gets the cut text, whereas
        // Minecraft calls it on every set with the text as passed.
        if (v.equals(value)) return;
        value = v;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    /** Called with the new text after each change. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !active) return false;
        if (event.key() == KEY_BACKSPACE) {
            if (!value.isEmpty()) setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !active) return false;
        int cp = event.codepoint();
        if (cp < 32 || cp == 127 || cp == 0xA7) return false;
        String added = new String(Character.toChars(cp));
        // Text always goes on the end, as there is no cursor, whereas Minecraft inserts at the
        // cursor.
        if (value.length() + added.length() <= maxLength) setValue(value + added);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        int x = getX();
        int y = getY();
        ctx.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.fill(x, y, x + width, y + height, 0xFF000000);
        ctx.text(font, font.plainSubstrByWidth(value, width - 8) + (isFocused() ? "_" : ""), x + 4, y + (height - 8) / 2,
                0xFFE0E0E0, true);
    }
}
