package com.evrenor.zenamod.client.feature;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Base abstraite pour toutes les fonctionnalités de ZenaMod.
 * Chaque feature embarque ses propres handlers tick/render appelés
 * par le FeatureManager.
 */
public abstract class Feature {

    protected final GameState gameState;
    protected final ZenaConfig config;

    private final String id;
    private final String displayName;

    /**
     * The id is the key passed to config.isFeatureEnabled, so changing it changes which setting
     * switches this feature on or off.
     */
    public Feature(String id, String displayName, GameState gameState, ZenaConfig config) {
        this.id          = id;
        this.displayName = displayName;
        this.gameState   = gameState;
        this.config      = config;
    }

    public String getId()          { return id; }
    public String getDisplayName() { return displayName; }

    /**
     * Read from config on every call, so a toggle takes effect on the next tick or frame without
     * registering the feature again.
     */
    public boolean isEnabled() {
        return config.isFeatureEnabled(id);
    }

    // ── Cycle de vie ──────────────────────────────────────────────────────────

    /** Appelé chaque tick client. Appelé uniquement si isEnabled(). */
    public void tick(class_310 client) {}

    /** Appelé au rendu du HUD. Appelé uniquement si isEnabled(). */
    public void render(class_332 drawContext, class_9779 tickCounter) {}

    /** Appelé au reset de partie. */
    public void onReset() {}
}
