package com.evrenor.zenamod.client.web;

import net.minecraft.client.Minecraft;

/**
 * Garde un navigateur CEF en réserve, éventuellement déjà chargé sur une page,
 * pour que l'ouverture d'une interface web n'attende pas la création du
 * navigateur.
 */
public final class ZenaPreload {

	private static ZenaBrowser spare;
	private static String spareUrl = "about:blank";

	private ZenaPreload() {
	}

	/** Garde un navigateur en réserve dès que la CEF est prête. */
	public static void tick() {
		// A conflict stops any browser from being created, checked before the READY test.
		if (ZenaCef.isConflicted()) return; // jamais de navigateur en cas de conflit CEF
		if (spare == null && ZenaCef.state() == ZenaCef.State.READY) {
			Minecraft mc = Minecraft.getInstance();
			spare = new ZenaBrowser("about:blank", mc.getWindow().getWidth(),
					mc.getWindow().getHeight(), true);
			spareUrl = "about:blank";
		}
	}

	/** Pré-charge {@code url} dans le navigateur de réserve (créé si besoin). */
	public static void preload(String url) {
		// Checked once here before scheduling, and again in tick() on the game thread.
		if (ZenaCef.isConflicted()) return;
		Minecraft.getInstance().execute(() -> {
			tick();
			if (spare != null) {
				spare.loadUrl(url);
				spareUrl = url;
			}
		});
	}

	/**
	 * Renvoie le navigateur de réserve (rechargé sur {@code url} si besoin), ou en
	 * crée un neuf s'il n'y en a pas. La réserve est consommée.
	 */
	public static ZenaBrowser acquire(String url) {
		// The spare is consumed; the next tick() with CEF READY creates a new one.
		ZenaBrowser b = spare;
		spare = null;
		if (b == null) {
			Minecraft mc = Minecraft.getInstance();
			return new ZenaBrowser(url, mc.getWindow().getWidth(),
					mc.getWindow().getHeight(), true);
		}
		// For example, preload("x") then acquire("x") reuses the already loaded page without
		// reloading.
		if (!url.equals(spareUrl)) b.loadUrl(url); // même navigateur, autre page
		return b;
	}
}
