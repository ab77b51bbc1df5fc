/*
 * Holds the client settings (feature toggles, overlay positions and scales, theme colours,
 * crosshair, minimap and auto GG options) and persists them as pretty-printed JSON in zenamod.json
 * under the platform config directory. load() builds an instance from that file or from the field
 * initializers, and save() writes every non-static field back, so field names are the JSON keys.
 * Gson fills fields directly and never calls the setters, so values read from disk skip the setter
 * clamps; only the minimap size and zoom getters clamp again on read. Toggles changed by id go
 * through setFeatureEnabled, which also notifies other code for three of the ids.
 */
package com.evrenor.zenamod.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrenor.zenamod.client.network.ModQoLPackets;
import com.evrenor.zenamod.client.platform.PlatformHelper;
import com.evrenor.zenamod.client.race.RaceHudWeb;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class ZenaConfig {
    /**
     * Resolved on first use and then cached; as a static field it is left out of the JSON, like
     * GSON below.
     */
    private static Path configPath;
    private static Path getConfigPath() {
        if (configPath == null) {
            configPath = PlatformHelper.getConfigDir().resolve("zenamod.json");
        }
        return configPath;
    }
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Features
    private boolean hudEnabled = true;
    private boolean scenarioIndicatorEnabled = true;
    private boolean autoGGEnabled = true;
    private boolean recapEnabled = true;
    private boolean rearViewEnabled = true;
    private boolean compassEnabled = true;
    private boolean zombieOverlayEnabled = true;
    private boolean killFeedEnabled = true;
    private boolean infectionAnimEnabled = true;
    private boolean eventSoundsEnabled = true;
    private boolean customCrosshairEnabled = true;
    private boolean objectiveOverlayEnabled = true;
    private boolean zoneAlertEnabled = true;
    private boolean achievementToastEnabled = true;
    private boolean cooldownOverlayEnabled = true;
    private boolean boosterIndicatorEnabled = true;
    private boolean raceHudEnabled = true;
    private boolean raceSneakHideEnabled = true;
    private boolean boatCamEnabled = true;
    private boolean killcamEnabled = true;
    private boolean minimapEnabled = true;

    // Minimap position & size (-1 = default)
    private int minimapX = -1;
    private int minimapY = -1;
    /**
     * A hand-edited file can store any value here; getMinimapSize clamps it on read while the
     * field keeps the raw number until a setter runs.
     */
    private int minimapSize = 96;   // (64-160)
    private boolean minimapRotate = true;
    /**
     * A value read from disk may lie outside the MINIMAP_ZOOMS table, such as 2.5; stepMinimapZoom
     * then restarts from the first step.
     */
    private float  minimapZoom = 2.0f;    // scale factor: 1.0 / 1.5 / 2.0 / 3.0 / 4.0

    /** Generic feature check by id; unknown ids count as enabled. */
    public boolean isFeatureEnabled(String id) {
        // Ids are the string keys used by the UI. Any id not listed, such as a typo, reads as
        // enabled.
        return switch (id) {
            // Switching on a null id throws NullPointerException rather than reaching the default
            // branch.
            case "hud_overlay" -> hudEnabled;
            case "scenario_indicator" -> scenarioIndicatorEnabled;
            case "auto_gg" -> autoGGEnabled;
            case "recap_screen" -> recapEnabled;
            case "rear_view" -> rearViewEnabled;
            case "compass_overlay" -> compassEnabled;
            case "zombie_overlay" -> zombieOverlayEnabled;
            case "kill_feed" -> killFeedEnabled;
            case "infection_anim" -> infectionAnimEnabled;
            case "event_sounds" -> eventSoundsEnabled;
            case "custom_crosshair" -> customCrosshairEnabled;
            case "objective_overlay" -> objectiveOverlayEnabled;
            case "zone_alert" -> zoneAlertEnabled;
            case "achievement_toast" -> achievementToastEnabled;
            case "cooldown_overlay" -> cooldownOverlayEnabled;
            case "booster_indicator" -> boosterIndicatorEnabled;
            case "race_hud" -> raceHudEnabled;
            case "race_sneak_hide" -> raceSneakHideEnabled;
            case "boat_cam" -> boatCamEnabled;
            case "killcam" -> killcamEnabled;
            case "minimap" -> minimapEnabled;
            default -> true; // unknown features default to enabled
        };
    }

    /** Generic feature setter by id; some toggles are also reported to the server or the race HUD. */
    public void setFeatureEnabled(String id, boolean enabled) {
        // Unknown ids fall through with no effect and a null id throws; nothing here calls save(),
        // so the caller must persist the change.
        switch (id) {
            case "hud_overlay" -> hudEnabled = enabled;
            case "scenario_indicator" -> scenarioIndicatorEnabled = enabled;
            case "auto_gg" -> autoGGEnabled = enabled;
            // The packet is sent on every call, even when the value does not change;
            // setRecapEnabled and the other plain setters below send nothing.
            case "recap_screen" -> { recapEnabled = enabled; ModQoLPackets.sendRecapState(enabled); }
            case "rear_view" -> rearViewEnabled = enabled;
            case "compass_overlay" -> { compassEnabled = enabled; ModQoLPackets.sendCompassState(enabled); }
            case "zombie_overlay" -> zombieOverlayEnabled = enabled;
            case "kill_feed" -> killFeedEnabled = enabled;
            case "infection_anim" -> infectionAnimEnabled = enabled;
            case "event_sounds" -> eventSoundsEnabled = enabled;
            case "custom_crosshair" -> customCrosshairEnabled = enabled;
            case "objective_overlay" -> objectiveOverlayEnabled = enabled;
            case "zone_alert" -> zoneAlertEnabled = enabled;
            case "achievement_toast" -> achievementToastEnabled = enabled;
            case "cooldown_overlay" -> cooldownOverlayEnabled = enabled;
            case "booster_indicator" -> boosterIndicatorEnabled = enabled;
            // The race HUD is told of the new state directly, as well as the flag being stored.
            case "race_hud" -> { raceHudEnabled = enabled; RaceHudWeb.onToggle(enabled); }
            case "race_sneak_hide" -> raceSneakHideEnabled = enabled;
            case "boat_cam" -> boatCamEnabled = enabled;
            case "killcam" -> killcamEnabled = enabled;
            case "minimap" -> minimapEnabled = enabled;
        }
    }

    // Getters/setters for each feature
    public boolean isHudEnabled() { return hudEnabled; }
    /**
     * These plain setters only assign the field, without the packets or the race HUD call that
     * setFeatureEnabled makes.
     */
    public void setHudEnabled(boolean v) { hudEnabled = v; }
    public boolean isScenarioIndicatorEnabled() { return scenarioIndicatorEnabled; }
    public void setScenarioIndicatorEnabled(boolean v) { scenarioIndicatorEnabled = v; }
    public boolean isAutoGGEnabled() { return autoGGEnabled; }
    public void setAutoGGEnabled(boolean v) { autoGGEnabled = v; }
    public boolean isRecapEnabled() { return recapEnabled; }
    public void setRecapEnabled(boolean v) { recapEnabled = v; }
    public boolean isRearViewEnabled() { return rearViewEnabled; }
    public void setRearViewEnabled(boolean v) { rearViewEnabled = v; }
    // Position overrides (-1 = use default)
    private int hudX = 5, hudY = 5;
    private int compassX = -1, compassY = -1;
    private int scenarioX = -1, scenarioY = 50;
    private int killFeedX = -1, killFeedY = -1;
    private int objectiveX = -1, objectiveY = 70;
    private int achievementX = -1, achievementY = 5;
    private int cooldownX = 5, cooldownY = -1;
    private int boosterX = -1, boosterY = -1;
    private int zoneAlertX = -1, zoneAlertY = 30;

    // Scale factors (0.5-2.0)
    private float hudScale = 1.0f;
    private float compassScale = 1.0f;
    private float scenarioScale = 1.0f;

    // Theme colors (RGB without alpha)
    private int themeAccent1 = 0x00DDFF;  // Primary accent
    private int themeAccent2 = 0xFF5E5E;  // Secondary accent
    private int themeAccent3 = 0x2ECC71;  // Tertiary accent
    private int themeBgBase = 0x1B1B1D;   // Base background
    private int themeBgPanel = 0x121216;  // Panel background

    // Crosshair customization
    private String crosshairStyle = "CROSS";
    private int crosshairSize = 5; // (3-10)
    /**
     * These keep whatever int is given; unlike the theme colours they are not masked.
     */
    private int crosshairColorHuman = -1;
    private int crosshairColorZombie = -1;
    private int crosshairColorKing = -1;
    private boolean crosshairGlow = true;

    // Auto GG
    private String autoGGMessage = "gg";
    /**
     * The setter accepts any int, including zero or negative values.
     */
    private int autoGGDelayMs = 1000;

    // Getters/setters for positions, scales, theme, crosshair and auto GG
    public int getCompassX() { return compassX; }
    public void setCompassX(int v) { compassX = v; }
    public int getCompassY() { return compassY; }
    public void setCompassY(int v) { compassY = v; }
    public int getScenarioX() { return scenarioX; }
    public void setScenarioX(int v) { scenarioX = v; }
    public int getScenarioY() { return scenarioY; }
    public void setScenarioY(int v) { scenarioY = v; }
    public int getHudX() { return hudX; }
    public void setHudX(int v) { hudX = v; }
    public int getHudY() { return hudY; }
    public void setHudY(int v) { hudY = v; }

    public float getHudScale() { return hudScale; }
    /**
     * Clamped to 0.5-2.0, so setHudScale(3.0f) stores 2.0 and setHudScale(0.1f) stores 0.5.
     */
    public void setHudScale(float v) { hudScale = Math.max(0.5f, Math.min(2.0f, v)); }
    public float getCompassScale() { return compassScale; }
    public void setCompassScale(float v) { compassScale = Math.max(0.5f, Math.min(2.0f, v)); }
    public float getScenarioScale() { return scenarioScale; }
    public void setScenarioScale(float v) { scenarioScale = Math.max(0.5f, Math.min(2.0f, v)); }

    public int getKillFeedX() { return killFeedX; }
    public void setKillFeedX(int v) { killFeedX = v; }
    public int getKillFeedY() { return killFeedY; }
    public void setKillFeedY(int v) { killFeedY = v; }

    public int getObjectiveX() { return objectiveX; }
    public void setObjectiveX(int v) { objectiveX = v; }
    public int getObjectiveY() { return objectiveY; }
    public void setObjectiveY(int v) { objectiveY = v; }

    public int getAchievementX() { return achievementX; }
    public void setAchievementX(int v) { achievementX = v; }
    public int getAchievementY() { return achievementY; }
    public void setAchievementY(int v) { achievementY = v; }

    public int getCooldownX() { return cooldownX; }
    public void setCooldownX(int v) { cooldownX = v; }
    public int getCooldownY() { return cooldownY; }
    public void setCooldownY(int v) { cooldownY = v; }

    public int getBoosterX() { return boosterX; }
    public void setBoosterX(int v) { boosterX = v; }
    public int getBoosterY() { return boosterY; }
    public void setBoosterY(int v) { boosterY = v; }

    public int getZoneAlertX() { return zoneAlertX; }
    public void setZoneAlertX(int v) { zoneAlertX = v; }
    public int getZoneAlertY() { return zoneAlertY; }
    public void setZoneAlertY(int v) { zoneAlertY = v; }

    public int getMinimapX() { return minimapX; }
    public void setMinimapX(int v) { minimapX = v; }
    public int getMinimapY() { return minimapY; }
    public void setMinimapY(int v) { minimapY = v; }
    /**
     * Clamped both ways: a stored 200 reads as 160 and setMinimapSize(10) stores 64.
     */
    public int getMinimapSize() { return Math.max(64, Math.min(160, minimapSize)); }
    public void setMinimapSize(int v) { minimapSize = Math.max(64, Math.min(160, v)); }
    public boolean isMinimapRotate() { return minimapRotate; }
    public void setMinimapRotate(boolean v) { minimapRotate = v; }

    /** Supported minimap zoom levels. */
    public static final float[] MINIMAP_ZOOMS = {1.0f, 1.5f, 2.0f, 3.0f, 4.0f};

    /**
     * Bounds the value to the 1.0-4.0 range of the zoom table, though an in-between value such as
     * 2.5 passes through unchanged.
     */
    public float getMinimapZoom() { return Math.max(1.0f, Math.min(4.0f, minimapZoom)); }
    public void setMinimapZoom(float v) { minimapZoom = Math.max(1.0f, Math.min(4.0f, v)); }
    /**
     * Advance zoom one step in the given direction; wraps around when {@code wrap}
     * is true, otherwise clamps. Returns the new zoom value.
     */
    public float stepMinimapZoom(int dir, boolean wrap) {
        // The current zoom is matched to a table index within 0.01; the table steps are 0.5 or
        // more apart, so at most one entry matches, and with no match idx stays 0.
        float cur = getMinimapZoom();
        int idx = 0;
        for (int i = 0; i < MINIMAP_ZOOMS.length; i++)
            if (Math.abs(MINIMAP_ZOOMS[i] - cur) < 0.01f) idx = i;
        // dir may be any int, not only one step, since both branches below bring it back into
        // range.
        int next = idx + dir;
        // With wrap, floorMod keeps the index in 0-4 even for a negative step: at 4.0 (index 4)
        // dir +1 gives floorMod(5,5)=0, so 1.0; at 1.0 dir -1 gives 4, so 4.0. Without wrap the
        // same steps stay at 4.0 and at 1.0.
        if (wrap) next = Math.floorMod(next, MINIMAP_ZOOMS.length);
        else next = Math.max(0, Math.min(MINIMAP_ZOOMS.length - 1, next));
        // Taken from the table, so the stored zoom always lands exactly on a supported level; the
        // change is not saved here.
        minimapZoom = MINIMAP_ZOOMS[next];
        return minimapZoom;
    }

    public int getThemeAccent1() { return themeAccent1; }
    /**
     * For example 0xFF00DDFF & 0xFFFFFF leaves 0x00DDFF.
     */
    public void setThemeAccent1(int v) { themeAccent1 = v & 0xFFFFFF; }
    public int getThemeAccent2() { return themeAccent2; }
    public void setThemeAccent2(int v) { themeAccent2 = v & 0xFFFFFF; }
    public int getThemeAccent3() { return themeAccent3; }
    public void setThemeAccent3(int v) { themeAccent3 = v & 0xFFFFFF; }
    public int getThemeBgBase() { return themeBgBase; }
    public void setThemeBgBase(int v) { themeBgBase = v & 0xFFFFFF; }
    public int getThemeBgPanel() { return themeBgPanel; }
    public void setThemeBgPanel(int v) { themeBgPanel = v & 0xFFFFFF; }

    public String getCrosshairStyle() { return crosshairStyle; }
    /**
     * Any string is stored, null included; no check against a known style list happens here.
     */
    public void setCrosshairStyle(String v) { crosshairStyle = v; }
    public int getCrosshairSize() { return crosshairSize; }
    /**
     * Clamped to 3-10, so 12 is stored as 10 and 0 as 3.
     */
    public void setCrosshairSize(int v) { crosshairSize = Math.max(3, Math.min(10, v)); }
    public int getCrosshairColorHuman() { return crosshairColorHuman; }
    public void setCrosshairColorHuman(int v) { crosshairColorHuman = v; }
    public int getCrosshairColorZombie() { return crosshairColorZombie; }
    public void setCrosshairColorZombie(int v) { crosshairColorZombie = v; }
    public int getCrosshairColorKing() { return crosshairColorKing; }
    public void setCrosshairColorKing(int v) { crosshairColorKing = v; }
    public boolean isCrosshairGlow() { return crosshairGlow; }
    public void setCrosshairGlow(boolean v) { crosshairGlow = v; }

    public String getAutoGGMessage() { return autoGGMessage; }
    public void setAutoGGMessage(String v) { autoGGMessage = v; }
    public int getAutoGGDelayMs() { return autoGGDelayMs; }
    public void setAutoGGDelayMs(int v) { autoGGDelayMs = v; }

    /**
     * A missing file yields defaults without creating the file; nothing is written until save() is
     * called.
     */
    public static ZenaConfig load() {
        if (!Files.exists(getConfigPath())) {
            return new ZenaConfig();
        }
        try {
            String json = Files.readString(getConfigPath());
            // Gson returns null for empty or blank input, which is why the null check falls back
            // to defaults.
            ZenaConfig cfg = GSON.fromJson(json, ZenaConfig.class);
            return cfg != null ? cfg : new ZenaConfig();
        } catch (Exception e) {
            // The unreadable file is kept aside, so the next save does not lose it.
            e.printStackTrace();
            // Copies the unreadable file over any earlier zenamod.json.bak; a failed copy is
            // ignored and defaults are still returned.
            try { Files.copy(getConfigPath(), getConfigPath().resolveSibling("zenamod.json.bak"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
            return new ZenaConfig();
        }
    }

    /**
     * Replaces the whole file with the current state; an I/O failure is only printed, so the
     * caller cannot tell the save failed.
     */
    public void save() {
        try {
            // Creates the config directory if absent, since writeString would fail when the parent
            // is missing.
            Files.createDirectories(getConfigPath().getParent());
            Files.writeString(getConfigPath(), GSON.toJson(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
