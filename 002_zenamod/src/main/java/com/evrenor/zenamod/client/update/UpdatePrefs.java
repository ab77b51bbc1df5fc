/*
 * This stores one preference as pretty-printed JSON in the loader's config directory: the version
 * the player chose not to be reminded about. load reads the file fresh on every call and falls
 * back to defaults, and ignore and clear write the change immediately. Every read, parse or write
 * error is swallowed, so callers never get exceptions and a failed save is silent.
 */
package com.evrenor.zenamod.client.update;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class UpdatePrefs {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "evrenor_update_prefs.json";

    /**
     * A null value means no version is ignored.
     */
    public String ignoredVersion = null;

    public static UpdatePrefs load() {
        try {
            Path cfgDir = FabricLoader.getInstance().getConfigDir();
            Path file = cfgDir.resolve(FILE_NAME);
            if (Files.exists(file)) {
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    UpdatePrefs p = GSON.fromJson(r, UpdatePrefs.class);
                    // Gson returns null for an empty file, so a default instance is returned
                    // instead.
                    return p != null ? p : new UpdatePrefs();
                }
            }
        } catch (Exception ignored) {}
        return new UpdatePrefs();
    }

    public void save() {
        try {
            Path cfgDir = FabricLoader.getInstance().getConfigDir();
            // The config directory is created if missing before the file is opened for writing.
            Files.createDirectories(cfgDir);
            Path file = cfgDir.resolve(FILE_NAME);
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
        } catch (Exception ignored) {}
    }

    public boolean isIgnored(String version) {
        // The match is exact and case-sensitive. A null version never matches, even when
        // ignoredVersion is also null.
        return version != null && version.equals(ignoredVersion);
    }

    public void ignore(String version) {
        this.ignoredVersion = version;
        save();
    }

    public void clear() {
        this.ignoredVersion = null;
        save();
    }
}
