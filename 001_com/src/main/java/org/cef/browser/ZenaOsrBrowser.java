/*
 * An off-screen CEF browser that is also its own render handler, so CEF's render callbacks land
 * here first. View, screen, popup and paint callbacks are forwarded to a delegate inside try/catch
 * blocks; each failure is logged and replaced with a fallback value. Paint-listener, cursor and
 * drag calls are forwarded with no guard. The native browser exists only after createImmediately
 * is called. The input and resize methods are public wrappers over protected CefBrowser_N methods.
 */
package org.cef.browser;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.cef.CefClient;
import org.cef.callback.CefDragData;
import org.cef.handler.CefRenderHandler;
import org.cef.handler.CefScreenInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Placé dans le package org.cef.browser pour pouvoir étendre CefBrowser_N.
 * Les appels au render handler délégué sont protégés et journalisés.
 */
public class ZenaOsrBrowser extends CefBrowser_N implements CefRenderHandler {

    private final CefRenderHandler delegate;
    private final Component uiComponent;
    private final boolean transparent;

    public ZenaOsrBrowser(CefClient client, String url, boolean transparent,
                          CefRenderHandler delegate, Component uiComponent) {
        // Passes null for every remaining CefBrowser_N constructor argument.
        super(client, url, null, null, null, null);
        this.delegate = delegate;
        this.uiComponent = uiComponent;
        this.transparent = transparent;
    }

    public void createImmediately() {
        // A native ref of 0 means no native browser exists yet, so repeated calls create it at
        // most once.
        if (getNativeRef("CefBrowser") == 0L) {
            createBrowser(getClient(), 0L, getUrl(), true, transparent, null, getRequestContext());
        }
    }

    /**
     * Returning this makes CEF route render callbacks through the guarded wrappers below rather
     * than straight to the delegate.
     */
    @Override public CefRenderHandler getRenderHandler() { return this; }
    @Override public Component getUIComponent() { return uiComponent; }
    /**
     * Returns null, so this class supplies no dev-tools browser.
     */
    @Override protected CefBrowser_N createDevToolsBrowser(CefClient client, String url,
            CefRequestContext context, CefBrowser_N parent, Point inspectAt) { return null; }

    /**
     * Ignores nativeResolution and always returns an already-failed future, so callers must handle
     * exceptional completion.
     */
    public CompletableFuture<BufferedImage> createScreenshot(boolean nativeResolution) {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("screenshot non supporté"));
    }

    /**
     * These exist so code outside org.cef.browser can reach the protected resize and input
     * methods.
     */
    public void resizeView(int width, int height) { wasResized(width, height); }
    public void sendKey(KeyEvent e) { sendKeyEvent(e); }
    public void sendMouse(MouseEvent e) { sendMouseEvent(e); }
    public void sendWheel(MouseWheelEvent e) { sendMouseWheelEvent(e); }

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/WebOsr");

    @Override public Rectangle getViewRect(CefBrowser browser) {
        // On failure this returns a 1x1 rectangle at the origin, so CEF still gets a non-empty
        // view size.
        try { return delegate.getViewRect(browser); }
        catch (Throwable t) { LOGGER.error("getViewRect", t); return new Rectangle(0, 0, 1, 1); }
    }

    /**
     * Reports false when the delegate throws.
     */
    @Override public boolean getScreenInfo(CefBrowser browser, CefScreenInfo screenInfo) {
        try { return delegate.getScreenInfo(browser, screenInfo); }
        catch (Throwable t) { LOGGER.error("getScreenInfo", t); return false; }
    }

    /**
     * On failure the view point is returned unchanged, which treats view coordinates as screen
     * coordinates.
     */
    @Override public Point getScreenPoint(CefBrowser browser, Point viewPoint) {
        try { return delegate.getScreenPoint(browser, viewPoint); }
        catch (Throwable t) { LOGGER.error("getScreenPoint", t); return viewPoint; }
    }

    @Override public void onPopupShow(CefBrowser browser, boolean show) {
        try { delegate.onPopupShow(browser, show); } catch (Throwable t) { LOGGER.error("onPopupShow", t); }
    }

    @Override public void onPopupSize(CefBrowser browser, Rectangle size) {
        try { delegate.onPopupSize(browser, size); } catch (Throwable t) { LOGGER.error("onPopupSize", t); }
    }

    /**
     * A throwing delegate only loses that paint; the exception is logged and never reaches the
     * native caller.
     */
    @Override public void onPaint(CefBrowser browser, boolean popup, Rectangle[] dirtyRects,
                                  ByteBuffer buffer, int width, int height) {
        try { delegate.onPaint(browser, popup, dirtyRects, buffer, width, height); }
        catch (Throwable t) { LOGGER.error("onPaint", t); }
    }

    /**
     * These forward with no try/catch, so exceptions from the delegate propagate to the caller.
     */
    @Override public void addOnPaintListener(Consumer<CefPaintEvent> listener) { delegate.addOnPaintListener(listener); }
    @Override public void setOnPaintListener(Consumer<CefPaintEvent> listener) { delegate.setOnPaintListener(listener); }
    @Override public void removeOnPaintListener(Consumer<CefPaintEvent> listener) { delegate.removeOnPaintListener(listener); }
    @Override public boolean onCursorChange(CefBrowser browser, int cursorType) { return delegate.onCursorChange(browser, cursorType); }
    @Override public boolean startDragging(CefBrowser browser, CefDragData dragData, int mask, int x, int y) {
        return delegate.startDragging(browser, dragData, mask, x, y);
    }
    @Override public void updateDragCursor(CefBrowser browser, int operation) { delegate.updateDragCursor(browser, operation); }
}
