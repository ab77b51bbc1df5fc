/*
 * Base class for a client feature, holding its id, display name, and the shared game state and
 * config. isEnabled asks the config about the id on every call, so a toggle takes effect at once.
 * tick, render and onReset are empty hooks that subclasses override as needed.
 */
package com.evrenor.zenamod.client.feature;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public abstract class Feature {
    private final String id;
    private final String displayName;

    protected final GameState gameState;
    protected final ZenaConfig config;

    public Feature(String id, String displayName, GameState gameState, ZenaConfig config) {
        this.id = id;
        this.displayName = displayName;
        this.gameState = gameState;
        this.config = config;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }

    /**
     * The id is the key the config uses; two features with the same id are switched together.
     */
    public boolean isEnabled() {
        return config.isFeatureEnabled(id);
    }

    public void tick(Minecraft client) {}
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {}
    public void onReset() {}
}
