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
 * Client-side skin cache that downloads player head images and converts
 * them to Minecraft DynamicTexture resources. Uses Java's built-in
 * HttpClient for async downloads off the render thread.
 *
 * Head images are fetched from mc-heads.net at 64px.
 */
public final class SkinCache {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/SkinCache");
    private static final String HEAD_URL = "https://mc-heads.net/avatar/%s/64";
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private enum State { LOADING, READY, FAILED }

    /**
     * Each key is absent, then LOADING, then READY or FAILED. FAILED keys are not retried until
     * clear().
     */
    private static final Map<String, State> states = new ConcurrentHashMap<>();
    private static final Map<String, Identifier> textures = new ConcurrentHashMap<>();
    /**
     * Bytes downloaded off-thread wait here until getHeadTexture registers them on the calling
     * thread.
     */
    private static final Map<String, byte[]> pendingBytes = new ConcurrentHashMap<>();

    private SkinCache() {}

    /**
     * Get the texture Identifier for a player's head. Returns null if not yet loaded.
     * Triggers async download on first call: PNG bytes are downloaded off-thread
     * and registered as a DynamicTexture on the render thread.
     */
    public static Identifier getHeadTexture(String playerName) {
        // The key is lowercased and stripped to a-z, 0-9 and _, so names that differ only in case
        // share one entry and the key fits an Identifier path. For example, "Steve" becomes
        // "steve". A name with no such characters never starts a download.
        String key = playerName.toLowerCase().replaceAll("[^a-z0-9_]", "");
        if (key.isEmpty()) return null;

        // Already loaded and registered
        Identifier cached = textures.get(key);
        if (cached != null) return cached;

        State state = states.get(key);

        // Pending bytes ready - register DynamicTexture on render thread
        if (state == State.READY) {
            // remove() lets only one caller take the bytes and register the texture. A concurrent
            // caller gets null and returns null.
            byte[] data = pendingBytes.remove(key);
            if (data != null) {
                try {
                    // Read PNG bytes into NativeImage then register as DynamicTexture
                    NativeImage image = NativeImage.read(new ByteArrayInputStream(data));
                    DynamicTexture texture = new DynamicTexture(() -> "zenamod_skin_" + key, image);
                    Identifier id = Identifier.fromNamespaceAndPath("zenamod", "skin/" + key);
                    Minecraft.getInstance().getTextureManager().register(id, texture);
                    textures.put(key, id);
                    LOGGER.info("Registered skin texture for {}", playerName);
                    return id;
                } catch (Exception e) {
                    LOGGER.warn("Failed to read skin PNG for {}: {}", playerName, e.getMessage());
                    // A body that can't be read as an image also ends as FAILED, so it is not
                    // downloaded again.
                    states.put(key, State.FAILED);
                    return null;
                }
            }
        }

        // Already failed or loading
        if (state != null) return null;

        // Start async download
        states.put(key, State.LOADING);
        fetchAsync(playerName, key);
        return null;
    }

    /**
     * Check if a skin is currently loading.
     */
    public static boolean isLoading(String playerName) {
        String key = playerName.toLowerCase().replaceAll("[^a-z0-9_]", "");
        State s = states.get(key);
        // READY counts as loading only while the bytes still wait for registration. Once
        // registered, this returns false.
        return s == State.LOADING || (s == State.READY && pendingBytes.containsKey(key));
    }

    private static void fetchAsync(String playerName, String key) {
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder()
                    .uri(URI.create(String.format(HEAD_URL, playerName)))
                    .header("User-Agent", "ZenaMod/1.0")
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();
        } catch (IllegalArgumentException e) {
            // A name that can't go into an address, such as one with a space, fails like a
            // network error.
            states.put(key, State.FAILED);
            LOGGER.warn("Skin download error for {}: {}", playerName, e.getMessage());
            return;
        }

        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                .thenAccept(response -> {
                    // Non-200 responses and bodies of 100 bytes or fewer are treated as failed
                    // downloads.
                    if (response.statusCode() == 200 && response.body().length > 100) {
                        pendingBytes.put(key, response.body());
                        states.put(key, State.READY);
                        LOGGER.info("Downloaded skin for {} ({} bytes)", playerName, response.body().length);
                    } else {
                        states.put(key, State.FAILED);
                        LOGGER.warn("Skin download failed for {} (HTTP {}, {} bytes)",
                                playerName, response.statusCode(), response.body().length);
                    }
                })
                .exceptionally(ex -> {
                    // Network errors and timeouts mark the key FAILED the same way.
                    states.put(key, State.FAILED);
                    LOGGER.warn("Skin download error for {}: {}", playerName, ex.getMessage());
                    return null;
                });
    }

    /** Release all cached skin textures. */
    public static void clear() {
        // Release errors are ignored so one failure doesn't stop the remaining textures from being
        // released.
        for (Identifier id : textures.values()) {
            try {
                Minecraft.getInstance().getTextureManager().release(id);
            } catch (Exception ignored) {}
        }
        textures.clear();
        // Clearing states allows fresh downloads of players whose earlier attempt failed.
        states.clear();
        pendingBytes.clear();
    }
}
