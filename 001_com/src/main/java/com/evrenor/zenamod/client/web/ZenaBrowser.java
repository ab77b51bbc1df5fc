/*
 * Wraps one off-screen CEF browser so that its frames become a Minecraft texture, and feeds it
 * input as synthetic AWT events. CEF calls onPaint on its own thread, which copies the changed
 * pixels into a NativeImage under lock and sets dirty. The render thread later calls
 * prepareTexture, which registers a DynamicTexture when the image was replaced and uploads the
 * image when it is dirty. The size lives in volatile fields that resize writes and that
 * getViewRect and getScreenInfo read back to CEF. After close, both onPaint and prepareTexture
 * leave the image alone.
 */
package com.evrenor.zenamod.client.web;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefPaintEvent;
import org.cef.browser.ZenaOsrBrowser;
import org.cef.callback.CefDragData;
import org.cef.handler.CefRenderHandler;
import org.cef.handler.CefScreenInfo;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

/**
 * Instance de navigateur.
 * Rendu hors-écran : {@link #onPaint} recopie BGRA → {@link NativeImage}.
 */
public class ZenaBrowser implements CefRenderHandler {
    /** Composant factice passé à ZenaOsrBrowser (pas de vraie fenêtre AWT). */
    private static final Component DUMMY = new Component() {};

    /**
     * Made unique per instance by the shared IDS counter, so two browsers never register under the
     * same texture location.
     */
    private final Identifier textureId;
    private final ZenaOsrBrowser browser;
    /**
     * Guards image, texture, textureStale, dirty and closed, which both the CEF paint thread and
     * the render thread touch.
     */
    private final Object lock = new Object();
    /**
     * Copy-on-write, so listeners can be added, replaced or removed from any thread without taking
     * lock.
     */
    private final List<Consumer<CefPaintEvent>> paintListeners = new CopyOnWriteArrayList<>();

    private NativeImage image;
    private DynamicTexture texture;
    /**
     * True when image has been replaced and no DynamicTexture wraps it yet; it starts true so the
     * first prepareTexture registers one.
     */
    private boolean textureStale = true;
    /**
     * Set by onPaint once pixels change, and cleared after prepareTexture has uploaded them.
     */
    private boolean dirty = false;
    /**
     * Volatile because resize writes the size from the caller's thread while CEF reads it through
     * getViewRect and getScreenInfo.
     */
    private volatile int width;
    private volatile int height;
    private boolean closed = false;

    private static final AtomicInteger IDS = new AtomicInteger();

    public ZenaBrowser(String url, int width, int height, boolean transparent) {
        // Sizes are clamped to at least 1, so a zero or negative request gives a 1-pixel
        // dimension.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        // The first browser gets the path web_1, the second web_2, and so on.
        this.textureId = Identifier.fromNamespaceAndPath("zenamod", "web_" + IDS.incrementAndGet());

        // Uses the client that ZenaCef publishes when it reaches READY, and passes this object as
        // the render handler so that frames arrive through onPaint.
        browser = new ZenaOsrBrowser(ZenaCef.client(), url, transparent, this, DUMMY);
        browser.createImmediately();
        browser.setWindowVisibility(true);
        browser.setFocus(true);
    }

    public Identifier textureId() { return textureId; }

    public void loadUrl(String url) { browser.loadURL(url); }

    public void evalJs(String code) {
        browser.executeJavaScript(code, "zenaweb://eval", 0);
    }

    /** Recharge l'URL courante. */
    public void reload() {
        browser.reload();
    }

    /** Vrai si cette instance enveloppe le navigateur JCEF {@code other}. */
    public boolean wraps(CefBrowser other) {
        return browser == other;
    }

    /** Type de curseur souhaité par la page. */
    public int cursorType() {
        return cursorType;
    }

    /**
     * À appeler depuis le thread de rendu : (ré)enregistre la {@link DynamicTexture}
     * et envoie la frame CEF courante si nécessaire.
     */
    public boolean prepareTexture() {
        synchronized (lock) {
            // With no image yet there is nothing to upload; after close, texture is null, so this
            // returns true only while a texture is registered.
            if (closed || image == null) return texture != null;
            if (textureStale) {
                Minecraft mc = Minecraft.getInstance();
                // The previous texture wrapped the previous image and is released before a new one
                // is registered under the same id.
                if (texture != null) {
                    mc.getTextureManager().release(textureId);
                }
                texture = new DynamicTexture(() -> "zenaweb", image);
                mc.getTextureManager().register(textureId, texture);
                textureStale = false;
                dirty = true; // nouvelle texture → upload initial
            }
            if (dirty) {
                // Uploads the image as it is now, so every rectangle painted since the last call
                // goes up in one upload.
                texture.upload();
                dirty = false;
            }
            return true;
        }
    }

    public void resize(int newWidth, int newHeight) {
        newWidth = Math.max(1, newWidth);
        newHeight = Math.max(1, newHeight);
        // A size that is unchanged after clamping is ignored, so CEF is not told to resize again.
        if (newWidth == width && newHeight == height) return;
        width = newWidth;
        height = newHeight;
        // width and height must be stored before this call, because the view rectangle CEF reads
        // comes from them.
        browser.resizeView(newWidth, newHeight);
    }

    public void close() {
        synchronized (lock) {
            // Repeated calls do nothing.
            if (closed) return;
            closed = true;
            // closed is set under the lock before the browser shuts down, so a paint that arrives
            // meanwhile is dropped.
            browser.close(true);
            // When a texture was registered, only that texture is released and the image reference
            // is dropped; an image that never got a texture is closed here.
            if (texture != null) {
                Minecraft.getInstance().getTextureManager().release(textureId);
                texture = null;
                image = null;
            } else if (image != null) {
                image.close();
                image = null;
            }
        }
    }

    // ---- Injection d'entrées (événements AWT synthétiques) ----

    public void sendMouseMove(int x, int y, int mods, int buttonsDown) {
        // While any button is held the move is reported as a drag, and buttonsDown, as AWT down
        // masks such as glfwButtonMask returns, is merged into the modifiers.
        int id = buttonsDown != 0 ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED;
        browser.sendMouse(new MouseEvent(DUMMY, id, now(), awtModifiers(mods) | buttonsDown, x, y, 0, false, MouseEvent.NOBUTTON));
    }

    /** @param glfwButton 0=gauche, 1=droite, 2=milieu */
    public void sendMousePress(int x, int y, int glfwButton, int mods) {
        int btn = awtButton(glfwButton);
        // The pressed button's own down mask goes into the modifiers, and the click count is
        // always 1.
        browser.sendMouse(new MouseEvent(DUMMY, MouseEvent.MOUSE_PRESSED, now(), awtModifiers(mods) | buttonDownMask(btn), x, y, 1, false, btn));
    }

    public void sendMouseRelease(int x, int y, int glfwButton, int mods) {
        int btn = awtButton(glfwButton);
        // The released button's mask is left out because that button is no longer held.
        browser.sendMouse(new MouseEvent(DUMMY, MouseEvent.MOUSE_RELEASED, now(), awtModifiers(mods), x, y, 1, false, btn));
    }

    /** Facteur de rotation appliqué à un cran de molette. */
    private static final int WHEEL_STEP = 40;

    public void sendMouseWheel(int x, int y, double vAmount) {
        // A notch of 1.0 becomes a rotation of 40; a small amount such as 0.01 rounds to 0 and is
        // then forced to 1 so that it still scrolls.
        int rot = (int) Math.round(vAmount * WHEEL_STEP);
        if (rot == 0) rot = vAmount > 0 ? 1 : -1;
        // Modifiers are always 0 here, and the scroll amount is 3 units per rotation step.
        browser.sendWheel(new MouseWheelEvent(DUMMY, MouseEvent.MOUSE_WHEEL, now(), 0, x, y, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rot));
    }

    /** @param glfwKey code GLFW (ou LWJGL) */
    public void sendKey(boolean pressed, int glfwKey, int mods) {
        int vk = glfwToVk(glfwKey);
        // Keys that glfwToVk cannot map are dropped; typed text still arrives through sendChar.
        if (vk == KeyEvent.VK_UNDEFINED) return;
        int id = pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED;
        // Press and release carry no character; text is sent separately as KEY_TYPED by sendChar.
        browser.sendKey(new KeyEvent(DUMMY, id, now(), awtModifiers(mods), vk, KeyEvent.CHAR_UNDEFINED));
    }

    /** A code point beyond the basic plane goes as its two UTF-16 chars. */
    public void sendChar(int codePoint, int mods) {
        // An invalid code point makes Character.toChars throw IllegalArgumentException.
        for (char c : Character.toChars(codePoint)) {
            browser.sendKey(new KeyEvent(DUMMY, KeyEvent.KEY_TYPED, now(), awtModifiers(mods), KeyEvent.VK_UNDEFINED, c));
        }
    }

    private static long now() { return System.currentTimeMillis(); }

    private static int awtButton(int glfwButton) {
        // GLFW numbers the right button 1 and the middle button 2, while AWT uses BUTTON3 for
        // right and BUTTON2 for middle; any other GLFW button falls back to left.
        return switch (glfwButton) {
            case 1 -> MouseEvent.BUTTON3;
            case 2 -> MouseEvent.BUTTON2;
            default -> MouseEvent.BUTTON1;
        };
    }

    /**
     * Unknown values map to the left-button mask, which matches the fallback in awtButton.
     */
    public static int buttonDownMask(int awtButton) {
        return switch (awtButton) {
            case MouseEvent.BUTTON2 -> MouseEvent.BUTTON2_DOWN_MASK;
            case MouseEvent.BUTTON3 -> MouseEvent.BUTTON3_DOWN_MASK;
            default -> MouseEvent.BUTTON1_DOWN_MASK;
        };
    }

    /**
     * Turns GLFW button numbers into masks for sendMouseMove's buttonsDown; for example, 1 gives
     * BUTTON3_DOWN_MASK.
     */
    public static int glfwButtonMask(int glfwButton) {
        return ZenaBrowser.buttonDownMask(awtButton(glfwButton));
    }

    /**
     * Only shift, control and alt carry over; other GLFW modifier bits are dropped.
     */
    private static int awtModifiers(int glfwMods) {
        int m = 0;
        if ((glfwMods & GLFW.GLFW_MOD_SHIFT) != 0) m |= MouseEvent.SHIFT_DOWN_MASK;
        if ((glfwMods & GLFW.GLFW_MOD_CONTROL) != 0) m |= MouseEvent.CTRL_DOWN_MASK;
        if ((glfwMods & GLFW.GLFW_MOD_ALT) != 0) m |= MouseEvent.ALT_DOWN_MASK;
        return m;
    }

    /** Code GLFW (ou LWJGL 3, mêmes valeurs) → KeyEvent.VK_*. */
    private static int glfwToVk(int key) {
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) return key;     // '0'-'9' == VK
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) return key;     // 'A'-'Z' == VK
        // The F keys run in sequence in both tables, so GLFW F5 becomes VK_F1 plus 4.
        if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F12) return KeyEvent.VK_F1 + (key - GLFW.GLFW_KEY_F1); // F1-F12
        return switch (key) {
            case GLFW.GLFW_KEY_ESCAPE -> KeyEvent.VK_ESCAPE;
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> KeyEvent.VK_ENTER;
            case GLFW.GLFW_KEY_TAB -> KeyEvent.VK_TAB;
            case GLFW.GLFW_KEY_BACKSPACE -> KeyEvent.VK_BACK_SPACE;
            case GLFW.GLFW_KEY_INSERT -> KeyEvent.VK_INSERT;
            case GLFW.GLFW_KEY_DELETE -> KeyEvent.VK_DELETE;
            case GLFW.GLFW_KEY_RIGHT -> KeyEvent.VK_RIGHT;
            case GLFW.GLFW_KEY_LEFT -> KeyEvent.VK_LEFT;
            case GLFW.GLFW_KEY_DOWN -> KeyEvent.VK_DOWN;
            case GLFW.GLFW_KEY_UP -> KeyEvent.VK_UP;
            case GLFW.GLFW_KEY_PAGE_UP -> KeyEvent.VK_PAGE_UP;
            case GLFW.GLFW_KEY_PAGE_DOWN -> KeyEvent.VK_PAGE_DOWN;
            case GLFW.GLFW_KEY_HOME -> KeyEvent.VK_HOME;
            case GLFW.GLFW_KEY_END -> KeyEvent.VK_END;
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT -> KeyEvent.VK_SHIFT;
            case GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL -> KeyEvent.VK_CONTROL;
            case GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT -> KeyEvent.VK_ALT;
            case GLFW.GLFW_KEY_SPACE -> KeyEvent.VK_SPACE;
            // Everything else, including keypad digits and punctuation, maps to VK_UNDEFINED,
            // which sendKey ignores.
            default -> KeyEvent.VK_UNDEFINED;
        };
    }

    // ---- CefRenderHandler ----

    @Override public Rectangle getViewRect(CefBrowser cefBrowser) {
        // Built from the current width and height, so after resize CEF lays out at the new size.
        return new Rectangle(0, 0, width, height);
    }

    @Override public Point getScreenPoint(CefBrowser cefBrowser, Point viewPoint) {
        // There is no real window, so view coordinates are returned as screen coordinates.
        return viewPoint;
    }

    @Override public void addOnPaintListener(Consumer<CefPaintEvent> listener) { paintListeners.add(listener); }

    @Override public void setOnPaintListener(Consumer<CefPaintEvent> listener) {
        // Replaces every listener; null simply empties the list.
        paintListeners.clear();
        if (listener != null) paintListeners.add(listener);
    }

    @Override public void removeOnPaintListener(Consumer<CefPaintEvent> listener) { paintListeners.remove(listener); }

    @Override public boolean getScreenInfo(CefBrowser cefBrowser, CefScreenInfo info) {
        Rectangle r = new Rectangle(0, 0, width, height);
        // A scale factor of 1.0 keeps CEF painting at exactly width by height pixels; the same
        // rectangle is given as both the screen area and the available area.
        info.Set(1.0, 32, 8, false, r, r);
        return true;
    }

    @Override public void onPopupShow(CefBrowser cefBrowser, boolean show) {}

    @Override public void onPopupSize(CefBrowser cefBrowser, Rectangle size) {}

    @Override
    public void onPaint(CefBrowser cefBrowser, boolean popup, Rectangle[] dirtyRects, ByteBuffer buffer, int w, int h) {
        // Popup frames are not drawn, and onPopupShow and onPopupSize ignore them too.
        if (popup) return;
        synchronized (lock) {
            if (closed) return;
            boolean fullRepaint = false;
            // A paint whose size differs from the image, as after resize, replaces the image.
            if (image == null || image.getWidth() != w || image.getHeight() != h) {
                // An image already wrapped by a texture is left for prepareTexture to release
                // together with that texture.
                if (image != null && texture == null) image.close();
                image = new NativeImage(w, h, false);
                textureStale = true; // (ré)enregistrer la texture au prochain prepareTexture()
                fullRepaint = true;  // nouvelle image vide : peindre tout, pas juste les rects sales
            }
            if (fullRepaint) {
                copyRect(buffer, new Rectangle(0, 0, w, h), w, h);
            } else {
                // Only the changed rectangles are copied; the rest of the image keeps the previous
                // frame.
                for (Rectangle r : dirtyRects) copyRect(buffer, r, w, h);
            }
            // An upload is marked for the next prepareTexture even if every rectangle was clipped
            // away.
            dirty = true;
        }
    }

    // Tampon d'une ligne réutilisé (thread CEF).
    private int[] rowBuf = new int[0];

    /**
     * Clips r to the w by h frame, so a rectangle at x=-5 with width 20 in a 10-wide frame copies
     * columns 0 to 9, and then copies it row by row.
     */
    private void copyRect(ByteBuffer buf, Rectangle r, int w, int h) {
        int x1 = Math.max(0, r.x);
        int y1 = Math.max(0, r.y);
        int x2 = Math.min(w, r.x + r.width);
        int y2 = Math.min(h, r.y + r.height);
        int rw = x2 - x1;
        if (rw <= 0 || y2 <= y1) return;

        // duplicate leaves CEF's buffer position untouched, and little-endian order reads each
        // pixel's B, G, R, A bytes as one int with B in the low byte.
        IntBuffer src = buf.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        // Writes straight into the NativeImage's native pixel memory as w*h ints; onPaint has just
        // ensured that the image is exactly w by h.
        IntBuffer dst = MemoryUtil.memIntBuffer(image.getPointer(), w * h);
        // Grown to a whole row width, so one allocation serves later rectangles of this frame.
        if (rowBuf.length < rw) rowBuf = new int[w];
        int[] row = rowBuf;
        for (int y = y1; y < y2; y++) {
            // Both buffers are row-major with a stride of w, so the same index addresses the same
            // pixel in the source and the destination.
            int base = y * w + x1;
            src.position(base);
            src.get(row, 0, rw);
            // BGRA (CEF) → ABGR (NativeImage) : échange rouge/bleu. Alpha intacte.
            for (int i = 0; i < rw; i++) {
                int argb = row[i];
                // For example, bytes B=0x11, G=0x22, R=0x33, A=0xFF read as 0xFF332211 and become
                // 0xFF112233, with red now in the low byte.
                row[i] = (argb & 0xff00ff00) | ((argb >>> 16) & 0xff) | ((argb & 0xff) << 16);
            }
            dst.position(base);
            dst.put(row, 0, rw);
        }
    }

    /**
     * Volatile because CEF writes it from its own thread while cursorType() reads it from another
     * thread.
     */
    private volatile int cursorType = 0; // CefCursorType.CT_POINTER

    @Override public boolean onCursorChange(CefBrowser cefBrowser, int cursorType) {
        this.cursorType = cursorType;
        // The page's cursor is only stored for cursorType(), and true reports the change as
        // handled.
        return true;
    }

    @Override public boolean startDragging(CefBrowser cefBrowser, CefDragData dragData, int mask, int x, int y) {
        // Returning false declines to start a native drag.
        return false;
    }

    @Override public void updateDragCursor(CefBrowser cefBrowser, int operation) {}
}
