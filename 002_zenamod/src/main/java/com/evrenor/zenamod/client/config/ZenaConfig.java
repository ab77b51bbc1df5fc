/*
 * Holds the mod's user settings and persists them as pretty-printed JSON in zenamod.json under the
 * Fabric config directory. load builds an instance through Gson, falling back to field defaults
 * when the file is absent, empty or unreadable; save writes the whole object back. Feature toggles
 * are read and written either by string ID, as the settings screen does, or through direct
 * accessors. Compass and scenario X and compass Y use -1 to mean automatic placement, which the
 * layout editor resolves. Changing compass_overlay by ID also notifies the network side.
 */
package com.evrenor.zenamod.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrenor.zenamod.client.network.ModQoLNetworking;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

public class ZenaConfig {

    /**
     * Resolved once, when the class loads.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("zenamod.json");

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    // ─── Toggles des fonctionnalités ────────────────────────────────────────
    private boolean hudEnabled               = true;
    /**
     * Toggles default to true, the same answer isFeatureEnabled gives for unknown IDs.
     */
    private boolean scenarioIndicatorEnabled = true;
    private boolean autoGGEnabled            = true;
    private boolean recapEnabled             = true;
    private boolean rearViewEnabled          = true;
    private boolean compassEnabled           = true;
    private boolean zombieOverlayEnabled     = true;

    // ─── Positions HUD ──────────────────────────────────────────────────────
    private int hudX = 5;
    private int hudY = 5;

    // ─── Position boussole overlay (-1 = centré auto) ───────────────────────
    private int compassX = -1;
    private int compassY = -1;

    // ─── Position bloc scénario (-1 = centré horizontalement) ───────────────
    private int scenarioX = -1;
    /**
     * Unlike X, Y has no -1 marker; 50 is the real default top edge.
     */
    private int scenarioY = 50;

    // ─── Auto GG ────────────────────────────────────────────────────────────
    private String autoGGMessage  = "gg";
    private int    autoGGDelayMs  = 1000;

    // ─── Méthodes d'accès par ID ────────────────────────────────────────────

    public boolean isFeatureEnabled(String id) {
        // The strings must match the IDs features report, since ConfigScreen passes Feature.getId
        // values here.
        return switch (id) {
            case "hud_overlay"        -> hudEnabled;
            case "scenario_indicator" -> scenarioIndicatorEnabled;
            case "auto_gg"            -> autoGGEnabled;
            case "recap_screen"       -> recapEnabled;
            case "rear_view"          -> rearViewEnabled;
            case "compass_overlay"    -> compassEnabled;
            case "zombie_overlay"     -> zombieOverlayEnabled;
            default                   -> true;
        };
    }

    /**
     * With no default branch, writes for unknown IDs are dropped without error.
     */
    public void setFeatureEnabled(String id, boolean enabled) {
        switch (id) {
            case "hud_overlay"        -> hudEnabled                = enabled;
            case "scenario_indicator" -> scenarioIndicatorEnabled  = enabled;
            case "auto_gg"            -> autoGGEnabled             = enabled;
            case "recap_screen"       -> recapEnabled              = enabled;
            case "rear_view"          -> rearViewEnabled           = enabled;
            case "compass_overlay"    -> {
                compassEnabled = enabled;
                // The only toggle that notifies the network side; values restored by load skip
                // this method, so nothing is sent from here at startup.
                ModQoLNetworking.sendCompassState(enabled);
            }
            case "zombie_overlay"     -> zombieOverlayEnabled      = enabled;
        }
    }

    // ─── Getters / Setters directs ──────────────────────────────────────────

    public boolean isHudEnabled()               { return hudEnabled; }
    public void    setHudEnabled(boolean v)      { hudEnabled = v; }

    public boolean isScenarioIndicatorEnabled() { return scenarioIndicatorEnabled; }
    public void    setScenarioIndicatorEnabled(boolean v) { scenarioIndicatorEnabled = v; }

    public boolean isAutoGGEnabled()            { return autoGGEnabled; }
    public void    setAutoGGEnabled(boolean v)  { autoGGEnabled = v; }

    public boolean isRecapEnabled()             { return recapEnabled; }
    public void    setRecapEnabled(boolean v)   { recapEnabled = v; }

    public boolean isRearViewEnabled()                  { return rearViewEnabled; }
    public void    setRearViewEnabled(boolean v)        { rearViewEnabled = v; }

    public int  getCompassX()          { return compassX; }
    public void setCompassX(int v)     { compassX = v; }
    public int  getCompassY()          { return compassY; }
    public void setCompassY(int v)     { compassY = v; }

    public int  getScenarioX()         { return scenarioX; }
    public void setScenarioX(int v)    { scenarioX = v; }
    public int  getScenarioY()         { return scenarioY; }
    public void setScenarioY(int v)    { scenarioY = v; }

    public int  getHudX()              { return hudX; }
    public void setHudX(int x)         { hudX = x; }
    public int  getHudY()              { return hudY; }
    public void setHudY(int y)         { hudY = y; }

    public String getAutoGGMessage()                  { return autoGGMessage; }
    public void   setAutoGGMessage(String msg)        { autoGGMessage = msg; }
    public int    getAutoGGDelayMs()                  { return autoGGDelayMs; }
    public void   setAutoGGDelayMs(int delayMs)       { autoGGDelayMs = delayMs; }

    // ─── Chargement / sauvegarde ─────────────────────────────────────────────

    public static ZenaConfig load() {
        // A missing file yields defaults and writes nothing until save runs.
        if (!Files.exists(CONFIG_PATH)) return new ZenaConfig();
        try {
            String json = Files.readString(CONFIG_PATH);
            // Gson fills only keys present in the file; since the class has a no-argument
            // constructor, absent keys keep the initial values above.
            ZenaConfig cfg = GSON.fromJson(json, ZenaConfig.class);
            // Gson returns null for empty input, which falls back to defaults.
            return cfg != null ? cfg : new ZenaConfig();
        } catch (Exception e) {
            // The unreadable file is kept aside, so the next save does not lose it.
            e.printStackTrace();
            // REPLACE_EXISTING overwrites an earlier backup, and a failed copy is ignored so
            // loading still returns defaults.
            try { Files.copy(CONFIG_PATH, CONFIG_PATH.resolveSibling("zenamod.json.bak"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
            return new ZenaConfig();
        }
    }

    public void save() {
        try {
            // Creates the config directory if it does not exist yet.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException e) {
            // Errors are printed, not thrown, so callers such as method_25419 get no signal that
            // the write failed.
            e.printStackTrace();
        }
    }
}
