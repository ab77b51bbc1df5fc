/*
 * Forwards mouse, wheel, keyboard and text input to whichever browser ZenaHud.topBrowser currently
 * returns, converting GUI-scaled mouse positions to physical pixels first. The browser is looked
 * up again in each handler rather than stored, so the screen follows the page now on top and falls
 * back to default Screen handling when there is none. Each render pass closes the screen once no
 * browser remains, draws only a hint line, and syncs the OS cursor to the page's hover state;
 * removed restores the default cursor.
 */
package com.evrenor.zenamod.client.web;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Fullscreen, transparent screen that lets the mouse reach the ZenaWeb page
 * composited on the HUD while the game stays live (no world pause). Closed with
 * {@code Échap} or the toggle key ({@link #toggleKey}).
 */
public class HudInteractScreen extends Screen {

    /**
     * GLFW key code that closes the screen; its presses and releases are never forwarded to the
     * page.
     */
    private final int toggleKey;

    /**
     * Bit set of mouse buttons currently held: bits are added on press and cleared on release, and
     * the mask is sent with each move so the page can see drags.
     */
    private int heldButtonsMask = 0;

    /**
     * GLFW cursor handles shared by all instances and created on first need; 0 means not yet
     * created, and passing 0 to glfwSetCursor selects the default arrow.
     */
    private static long handCursor = 0L;
    private static long ibeamCursor = 0L;

    public HudInteractScreen(int toggleKey) {
        super(Component.literal("HUD interactif"));
        this.toggleKey = toggleKey;
    }

    /**
     * Looked up on every call, so events reach the current top browser and find none once the page
     * goes away.
     */
    private ZenaBrowser browser() {
        return ZenaHud.topBrowser();
    }

    private int scale(double guiCoord) {
        // Example: at GUI scale 3, a mouse x of 100.5 becomes round(301.5) = 302 physical pixels.
        return (int) Math.round(guiCoord * Minecraft.getInstance().getWindow().getGuiScale());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // No background — the overlay drawn underneath stays visible.
        if (browser() == null) {
            // With nothing left to interact with, the screen closes itself instead of keeping the
            // mouse captured.
            onClose();
            return;
        }
        ctx.centeredText(font, "HUD interactif — Échap pour reprendre le jeu",
                width / 2, height - 14, 0x9064748B);
        // Runs every frame but only calls GLFW when the page's cursor type has changed.
        applyCursor();
    }

    // ── Mouse ───────────────────────────────────────────────────────────────

    public void mouseMoved(double x, double y) {
        ZenaBrowser b = browser();
        // The button argument is 0 for plain moves; held buttons travel in the mask instead.
        if (b != null) b.sendMouseMove(scale(x), scale(y), 0, heldButtonsMask);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        ZenaBrowser b = browser();
        if (b != null) {
            // The mask is updated before the press is sent, so moves that follow report the button
            // as held.
            heldButtonsMask |= ZenaBrowser.glfwButtonMask(e.button());
            b.sendMousePress(scale(e.x()), scale(e.y()), e.button(), e.modifiers());
            return true;
        }
        return super.mouseClicked(e, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        ZenaBrowser b = browser();
        if (b != null) {
            // Clears only this button's bit, leaving other held buttons in the mask.
            heldButtonsMask &= ~ZenaBrowser.glfwButtonMask(e.button());
            b.sendMouseRelease(scale(e.x()), scale(e.y()), e.button(), e.modifiers());
            return true;
        }
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // Consume drags; the page already gets presses, releases and moves.
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double hAmount, double vAmount) {
        ZenaBrowser b = browser();
        if (b != null) {
            // Only the vertical amount is forwarded; hAmount is not sent to the page.
            b.sendMouseWheel(scale(x), scale(y), vAmount);
            return true;
        }
        return super.mouseScrolled(x, y, hAmount, vAmount);
    }

    // ── Keyboard ────────────────────────────────────────────────────────────

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Checked before any forwarding so Escape and the toggle key always leave the screen, even
        // while the page has focus.
        if (e.key() == GLFW.GLFW_KEY_ESCAPE) {
            return super.keyPressed(e); // closes the screen, keeping the page
        }
        if (e.key() == toggleKey) { // the toggle key also closes
            onClose();
            return true;
        }
        ZenaBrowser b = browser();
        if (b != null) {
            b.sendKey(true, e.key(), e.modifiers());
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean keyReleased(KeyEvent e) {
        ZenaBrowser b = browser();
        // Releases of Escape and the toggle key are withheld because their presses never reached
        // the page.
        if (b != null && e.key() != GLFW.GLFW_KEY_ESCAPE && e.key() != toggleKey) {
            b.sendKey(false, e.key(), e.modifiers());
            return true;
        }
        return super.keyReleased(e);
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        ZenaBrowser b = browser();
        if (b != null) {
            b.sendChar(e.codepoint(), 0);
            return true;
        }
        return super.charTyped(e);
    }

    public boolean isPauseScreen() {
        return false; // keep the world ticking — it's a HUD, not a menu
    }

    public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // transparent — draw nothing
    }

    // ── Cursor (mirrors WebScreen) ──────────────────────────────────────────

    private int appliedCursor = -1;

    private void applyCursor() {
        ZenaBrowser b = browser();
        int type = b == null ? 0 : b.cursorType();
        // appliedCursor starts at -1, which matches no type, so the first call always sets the
        // cursor; later calls return here when nothing changed.
        if (type == appliedCursor) return;
        appliedCursor = type;
        long cursor;
        switch (type) {
            case 2 -> { // hand
                if (handCursor == 0L) handCursor = GLFW.glfwCreateStandardCursor(GLFW.GLFW_POINTING_HAND_CURSOR);
                cursor = handCursor;
            }
            case 3 -> { // I-beam
                if (ibeamCursor == 0L) ibeamCursor = GLFW.glfwCreateStandardCursor(GLFW.GLFW_IBEAM_CURSOR);
                cursor = ibeamCursor;
            }
            // Any other type, including 0 when no browser exists, resets to the default arrow.
            default -> cursor = 0L;
        }
        GLFW.glfwSetCursor(Minecraft.getInstance().getWindow().handle(), cursor);
    }

    @Override
    public void removed() {
        // Resets the OS cursor as the screen closes, since applyCursor stops running and a hand or
        // I-beam would otherwise stay over the game.
        GLFW.glfwSetCursor(Minecraft.getInstance().getWindow().handle(), 0L);
        super.removed();
    }
}
