package com.evrenor.zenamod.client.web;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.cef.browser.CefBrowser;

/**
 * HUD overlays powered by OUR CEF. Each layer has an id and renders
 * full-screen, in opening order, on top of the vanilla HUD. If the CEF isn't
 * ready yet, the requests are queued then flushed once it is.
 */
public final class ZenaHud {

	private ZenaHud() {
	}

	/** Opens / replaces a layer (runs on the game thread). */
	public static void open(String layer, String url) {
		Minecraft mc = Minecraft.getInstance();
		mc.execute(() -> {
			// Closing first makes open() a replace, and removes the old layer even when a conflict
			// then stops the reopen.
			closeLayerNow(layer);
			if (ZenaCef.isConflicted()) return; // un autre CEF est présent : pas de navigateur
			ZenaCef.ensureInit();
			// ensureInit() can itself flag a conflict, so the check is repeated.
			if (ZenaCef.isConflicted()) return; // l'init vient de détecter un conflit
			if (ZenaCef.state() == ZenaCef.State.READY) {
				layers.put(layer, new ZenaBrowser(url, mc.getWindow().getWidth(), mc.getWindow().getHeight(), true));
			} else {
				// Queued by layer id, so a second open() before READY replaces the queued URL.
				pending.put(layer, url);
			}
		});
	}

	/** Closes a layer (or null/empty → all). */
	public static void close(String layer) {
		Minecraft.getInstance().execute(() -> {
			// A null or empty layer also drops the queued requests, not just the open browsers.
			if (layer == null || layer.isEmpty()) {
				pending.clear();
				layers.values().forEach(ZenaBrowser::close);
				layers.clear();
			} else {
				closeLayerNow(layer);
			}
		});
	}

	/** Internal close of an existing/pending layer (game thread). */
	private static void closeLayerNow(String layer) {
		pending.remove(layer);
		ZenaBrowser b = layers.remove(layer);
		if (b != null) b.close();
	}

	/** Runs JS in the layer's browser. */
	public static void evalJs(String layer, String code) {
		Minecraft.getInstance().execute(() -> {
			ZenaBrowser b = layers.get(layer);
			if (b != null) b.evalJs(code);
		});
	}

	/** True if at least one HUD layer is open. */
	public static boolean hasAny() {
		// Counts open browsers only; queued layers are not included.
		return !layers.isEmpty();
	}

	/** The last opened layer (drawn on top), or null if none. */
	public static ZenaBrowser topBrowser() {
		// Reopening a layer removes it, then puts it back, which moves it to the end of the
		// LinkedHashMap and on top.
		ZenaBrowser last = null;
		for (ZenaBrowser b : layers.values()) last = b;
		return last;
	}

	/** True if this CEF browser belongs to one of our HUD layers. */
	public static boolean isHudBrowser(CefBrowser cef) {
		for (ZenaBrowser b : layers.values()) if (b.wraps(cef)) return true;
		return false;
	}

	/** Closes and removes the layer wrapping this CEF browser. */
	public static void closeBrowser(CefBrowser cef) {
		Minecraft.getInstance().execute(() -> layers.entrySet().removeIf(e -> {
			if (e.getValue().wraps(cef)) {
				e.getValue().close();
				return true;
			}
			return false;
		}));
	}

	/** HUD rendering — called at the end of the HUD pass. */
	public static void render(GuiGraphicsExtractor ctx) {
		Minecraft mc = Minecraft.getInstance();
		ZenaCef.State state = ZenaCef.state();
		// Bandeau de progression discret pendant le téléchargement / l'init de CEF.
		if (state == ZenaCef.State.DOWNLOADING || state == ZenaCef.State.INITIALIZING) {
			drawInstallProgress(ctx, mc);
		}
		// Queued layers are created here, in their opening order, on the first render after CEF is
		// READY.
		if (!pending.isEmpty() && state == ZenaCef.State.READY) {
			pending.forEach((layer, url) -> layers.put(layer,
					new ZenaBrowser(url, mc.getWindow().getWidth(), mc.getWindow().getHeight(), true)));
			pending.clear();
		}
		if (layers.isEmpty()) return;
		int pw = mc.getWindow().getWidth(), ph = mc.getWindow().getHeight();
		int gw = mc.getWindow().getGuiScaledWidth(), gh = mc.getWindow().getGuiScaledHeight();
		// ordre d'ouverture (LinkedHashMap)
		for (ZenaBrowser b : layers.values()) {
			// The browser is sized in window pixels and stretched over the GUI-scaled screen.
			b.resize(pw, ph); // suit le redimensionnement de la fenêtre
			if (b.prepareTexture()) ctx.blit(b.textureId(), 0, 0, gw, gh, 0f, 1f, 0f, 1f);
		}
	}

	private static final Map<String, ZenaBrowser> layers = new LinkedHashMap<>();
	private static final Map<String, String> pending = new LinkedHashMap<>();

	/** Panneau compact "Interfaces Evrenor…" avec barre de progression en bas à droite pendant le DL/init CEF. */
	private static void drawInstallProgress(GuiGraphicsExtractor ctx, Minecraft mc) {
		int gw = mc.getWindow().getGuiScaledWidth(), gh = mc.getWindow().getGuiScaledHeight();
		int w = 150, h = 26, x = gw - w - 6, y = gh - h - 6;
		ctx.fill(x, y, x + w, y + h, 0xB80B0D12);
		ctx.text(mc.font, "Interfaces Evrenor…", x + 6, y + 4, 0xFFAAB6CC, false);
		int barY = y + h - 8;
		ctx.fill(x + 6, barY, x + w - 6, barY + 4, 0xFF1E293B);
		float pct = ZenaCef.progressPercent();
		int span = w - 12;
		// With span 138, 50 % fills 69 px. When pct is negative, a 34 px segment slides across
		// offsets 0 to 103 every 1200 ms.
		int fill = pct >= 0 ? (int) (span * pct / 100f) : (int) (span * 0.25f); // pct < 0 = barre indéterminée
		int fx = pct >= 0 ? x + 6 : x + 6 + (int) (span * 0.75f * (System.currentTimeMillis() % 1200) / 1200f);
		// Math.max keeps at least 4 px visible at 0 %, and Math.min clamps the bar to the track
		// end.
		ctx.fill(fx, barY, Math.min(fx + Math.max(4, fill), x + w - 6), barY + 4, 0xFF00E5FF);
	}
}
