package com.evrenor.zenamod.client.ui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side image cache that loads images from URLs and converts them
 * to Minecraft DynamicTexture resources. Downloads happen async off the
 * render thread with double-check pending bytes pattern (same as SkinCache).
 *
 * Usage:
 *   Identifier tex = ImageCache.getTexture(url);
 *   if (tex != null) graphics.blit(RenderPipelines.GUI_TEXTURED, tex, ...);
 */
public final class ImageCache {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/ImageCache");
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private enum State { LOADING, READY, FAILED }

    /**
     * Each key is absent, then LOADING, then READY or FAILED. A FAILED key is not fetched again
     * until clear().
     */
    private static final Map<String, State> states = new ConcurrentHashMap<>();
    private static final Map<String, Identifier> textures = new ConcurrentHashMap<>();
    /**
     * Bytes downloaded on the HTTP thread wait here. getTexture turns them into a texture on the
     * caller's thread, never inside the download callback.
     */
    private static final Map<String, byte[]> pendingBytes = new ConcurrentHashMap<>();

    private ImageCache() {}

    /**
     * Get the texture Identifier for a URL. Returns null if not yet loaded.
     * Triggers async download on first call.
     */
    public static Identifier getTexture(String url) {
        // A null or empty URL never starts a download.
        if (url == null || url.isEmpty()) return null;

        String key = sanitizeKey(url);

        // Already loaded
        Identifier cached = textures.get(key);
        if (cached != null) return cached;

        // Any existing state means a request was already started, so only an absent key starts a
        // download.
        State state = states.get(key);

        // Pending bytes ready - register on render thread
        if (state == State.READY) {
            // remove() hands the bytes to exactly one caller. A concurrent caller gets null and
            // falls through to return null.
            byte[] data = pendingBytes.remove(key);
            if (data != null) {
                try {
                    NativeImage image = NativeImage.read(new ByteArrayInputStream(data));
                    DynamicTexture texture = new DynamicTexture(() -> "zenamod_img_" + key, image);
                    Identifier id = Identifier.fromNamespaceAndPath("zenamod", "img/" + key);
                    Minecraft.getInstance().getTextureManager().register(id, texture);
                    textures.put(key, id);
                    return id;
                } catch (Exception e) {
                    LOGGER.warn("Failed to read image from {}: {}", url, e.getMessage());
                    states.put(key, State.FAILED);
                    return null;
                }
            }
        }

        // Already failed or loading
        if (state != null) return null;

        // Start async download
        states.put(key, State.LOADING);
        fetchAsync(url, key);
        return null;
    }

    /**
     * Check if an image is currently loading.
     */
    public static boolean isLoading(String url) {
        if (url == null || url.isEmpty()) return false;
        State s = states.get(sanitizeKey(url));
        // READY counts as loading because the bytes may still be waiting for registration.
        return s == State.LOADING || s == State.READY;
    }

    private static void fetchAsync(String url, String key) {
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("User-Agent", "ZenaMod/1.0")
                    .timeout(Duration.ofSeconds(15))
                    .GET()
                    .build();
        } catch (IllegalArgumentException e) {
            // A malformed address or an unsupported scheme fails like a network error.
            states.put(key, State.FAILED);
            LOGGER.warn("Image download error for {}: {}", key, e.getMessage());
            return;
        }

        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                .thenAccept(response -> {
                    // Non-200 responses and bodies of 100 bytes or fewer both count as failures.
                    if (response.statusCode() == 200 && response.body().length > 100) {
                        pendingBytes.put(key, response.body());
                        states.put(key, State.READY);
                        LOGGER.info("Downloaded image {} ({} bytes)", key, response.body().length);
                    } else {
                        states.put(key, State.FAILED);
                        LOGGER.warn("Image download failed for {} (HTTP {})", key, response.statusCode());
                    }
                })
                .exceptionally(ex -> {
                    // Network errors and timeouts end the entry as FAILED, just like a bad status.
                    states.put(key, State.FAILED);
                    LOGGER.warn("Image download error for {}: {}", key, ex.getMessage());
                    return null;
                });
    }

    private static String sanitizeKey(String url) {
        // The key is the lowercase hex form of hashCode, so it can go into an Identifier path.
        return Integer.toHexString(url.hashCode());
    }

    /** Release all cached image textures. */
    public static void clear() {
        for (Identifier id : textures.values()) {
            try {
                Minecraft.getInstance().getTextureManager().release(id);
            } catch (Exception ignored) {}
        }
        textures.clear();
        // Clearing states lets previously failed URLs be fetched again.
        states.clear();
        pendingBytes.clear();
    }
}
