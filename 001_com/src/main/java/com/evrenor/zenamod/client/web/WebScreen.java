package com.evrenor.zenamod.client.web;

import com.evrenor.zenamod.compat.ZenCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A fullscreen embedded-browser screen. Starts the browser runtime on first use
 * ({@link ZenaCef#ensureInit()}), then renders the page to a texture shown
 * full-screen. Mouse + keyboard are forwarded to the browser.
 */
public class WebScreen extends Screen {

    private final String url;
    private final boolean transparent; // true when drawn on the in-game HUD layer
    /**
     * Null until the runtime is READY and a frame is rendered. It is acquired lazily in
     * extractRenderState and closed and cleared in removed.
     */
    private ZenaBrowser browser;

    public WebScreen(String url) {
        this(url, false);
    }

    public WebScreen(String url, boolean transparent) {
        super(Component.literal("ZenaWeb"));
        this.url = url;
        this.transparent = transparent;
    }

    @Override
    protected void init() {
        ZenaCef.ensureInit(); // starts the background download/init on first call
        // Also runs when the window is resized. The page is sized in physical pixels, not GUI
        // units.
        if (browser != null) browser.resize(physicalWidth(), physicalHeight());
    }

    private int physicalWidth() {
        return Minecraft.getInstance().getWindow().getWidth();
    }

    private int physicalHeight() {
        return Minecraft.getInstance().getWindow().getHeight();
    }

    /** Convert a GUI-scaled mouse coordinate to the page's physical-pixel space. */
    private int scale(double guiCoord) {
        return (int) Math.round(guiCoord * Minecraft.getInstance().getWindow().getGuiScale());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // In transparent mode nothing is filled, so the HUD underneath stays visible.
        if (!transparent) ctx.fill(0, 0, this.width, this.height, 0xFF0E0E12);

        switch (ZenaCef.state()) {
            case READY -> {
                if (browser == null) {
                    // Adopt a preloaded (warm) browser if one exists, else start fresh.
                    browser = ZenaPreload.acquire(url);
                    // Sized right away because init ran before this browser existed.
                    browser.resize(physicalWidth(), physicalHeight());
                }
                // False until the page has produced a frame. The loading text is drawn only in
                // opaque mode.
                if (browser.prepareTexture()) {
                    ctx.blit(browser.textureId(), 0, 0, width, height,
                            0f, 1f, 0f, 1f);
                } else if (!transparent) {
                    ctx.centeredText(font, "Chargement de la page…", this.width / 2, this.height / 2, 0xFFAAAAB8);
                }
                applyCursor(); // page drives the cursor (link/text → hand/I-beam)
            }
            // OFF shares this view because init already called ensureInit, which starts the
            // install.
            case DOWNLOADING, INITIALIZING, OFF -> {
                ctx.centeredText(font, "Installation du navigateur intégré", this.width / 2, this.height / 2 - 12, 0xFFFFFFFF);
                ctx.centeredText(font, ZenaCef.progressText(), this.width / 2, this.height / 2 + 4, 0xFFAAAAB8);
                ctx.centeredText(font, "(téléchargement unique, ~100 Mo)", this.width / 2, this.height / 2 + 20, 0xFF64748B);
            }
            case FAILED -> {
                ctx.centeredText(font, "Échec du navigateur intégré :", this.width / 2, this.height / 2 - 6, 0xFFFF5555);
                ctx.centeredText(font, ZenaCef.progressText(), this.width / 2, this.height / 2 + 10, 0xFFAAAAB8);
            }
            default -> {
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Checked every tick, so the screen also closes if the engine becomes unavailable while it
        // is open.
        if (ZenaCef.isConflicted()) {
            // The web engine is unavailable: inform the player once and close
            // this screen if it is still the current one.
            ZenaWebFallback.notifyUnavailableOnce();
            Minecraft mc = Minecraft.getInstance();
            // Only cleared if still current, so a screen opened in the meantime is not closed.
            if (ZenCompat.screen(mc) == this) {
                ZenCompat.setScreen(mc, null);
            }
        }
    }

    // ── Input forwarding ─────────────────────────────────────────────────────
    // Track held buttons so mouseMoved can report the drag modifier mask.
    private int heldButtonsMask = 0;

    // Shared standard cursors (created lazily) for link/text hover feedback.
    private static long handCursor = 0L;
    private static long ibeamCursor = 0L;

    public void mouseMoved(double x, double y) {
        // Moves before the browser exists are dropped rather than queued.
        if (browser != null) browser.sendMouseMove(scale(x), scale(y), 0, heldButtonsMask);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        if (browser != null) {
            heldButtonsMask |= ZenaBrowser.glfwButtonMask(e.button());
            browser.sendMousePress(scale(e.x()), scale(e.y()), e.button(), e.modifiers());
            return true;
        }
        return super.mouseClicked(e, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        if (browser != null) {
            heldButtonsMask &= ~ZenaBrowser.glfwButtonMask(e.button());
            browser.sendMouseRelease(scale(e.x()), scale(e.y()), e.button(), e.modifiers());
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
        if (browser != null) {
            browser.sendMouseWheel(scale(x), scale(y), vAmount);
            return true;
        }
        return super.mouseScrolled(x, y, hAmount, vAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Esc closes the browser (safety hatch). F5 reloads the page in-place.
        if (e.key() == GLFW.GLFW_KEY_ESCAPE) return super.keyPressed(e);
        // F5 is consumed here and never reaches the page.
        if (e.key() == GLFW.GLFW_KEY_F5 && browser != null) {
            browser.reload();
            return true;
        }
        if (browser != null) {
            browser.sendKey(true,e.key(),e.modifiers());
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean keyReleased(KeyEvent e) {
        // The Escape release is not forwarded because its press closed the screen instead.
        if (browser != null &&  e.key() != GLFW.GLFW_KEY_ESCAPE) {
            browser.sendKey(false,e.key(),e.modifiers());
            return true;
        }
        return super.keyReleased(e);
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        if (browser != null) {
            browser.sendChar(e.codepoint(), 0);
            return true;
        }
        return super.charTyped(e);
    }

    /**
     * Run JavaScript in the embedded page. No-op until the browser exists.
     */
    public void evalJs(String code) {
        if (browser != null) browser.evalJs(code);
    }

    /**
     * Set the OS cursor to match what the page hovers ({@link ZenaBrowser#cursorType}).
     * Only calls GLFW when the type changes, so re-applying every frame is cheap.
     */
    private int appliedCursor = -1;

    private void applyCursor() {
        int type = browser == null ? 0 : browser.cursorType();
        // appliedCursor starts at -1, which matches no type, so the first call always sets the
        // cursor.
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
            default -> cursor = 0L; // native default
        }
        GLFW.glfwSetCursor(Minecraft.getInstance().getWindow().handle(), cursor);
    }

    @Override
    public void removed() {
        // Restore the default cursor before destroying the (possibly hovered)
        // browser so the OS cursor isn't left as a hand/I-beam.
        GLFW.glfwSetCursor(Minecraft.getInstance().getWindow().handle(), 0L);
        // Forces the cursor to be reapplied if this instance is shown again.
        appliedCursor = -1;
        if (browser != null) {
            browser.close();
            // Cleared so a later render acquires a fresh browser instead of using a closed one.
            browser = null;
        }
        super.removed();
    }
}
