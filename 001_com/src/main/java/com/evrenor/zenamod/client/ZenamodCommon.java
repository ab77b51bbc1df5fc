package com.evrenor.zenamod.client;

import com.evrenor.zenamod.client.compat.ReplayDetector;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.FeatureManager;
import com.evrenor.zenamod.client.feature.achievement.AchievementToast;
import com.evrenor.zenamod.client.feature.autogg.AutoGG;
import com.evrenor.zenamod.client.feature.booster.BoosterIndicator;
import com.evrenor.zenamod.client.feature.compass.CompassOverlay;
import com.evrenor.zenamod.client.feature.cooldown.CooldownOverlay;
import com.evrenor.zenamod.client.feature.crosshair.CustomCrosshair;
import com.evrenor.zenamod.client.feature.hud.HudOverlay;
import com.evrenor.zenamod.client.feature.infection.InfectionAnimation;
import com.evrenor.zenamod.client.feature.killcam.KillcamOverlay;
import com.evrenor.zenamod.client.feature.killfeed.KillFeedOverlay;
import com.evrenor.zenamod.client.feature.minimap.MinimapOverlay;
import com.evrenor.zenamod.client.feature.objective.ObjectiveOverlay;
import com.evrenor.zenamod.client.feature.overlay.ZombieOverlay;
import com.evrenor.zenamod.client.feature.rearview.RearView;
import com.evrenor.zenamod.client.feature.recap.RecapFeature;
import com.evrenor.zenamod.client.feature.scenario.ScenarioIndicator;
import com.evrenor.zenamod.client.feature.sound.EventSounds;
import com.evrenor.zenamod.client.feature.zone.ZoneAlertOverlay;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.MessageParser;
import com.evrenor.zenamod.client.game.ScoreboardParser;
import com.evrenor.zenamod.client.network.ModQoLPackets;
import com.evrenor.zenamod.client.race.BoatCamFeature;
import com.evrenor.zenamod.client.race.RaceHudFeature;
import com.evrenor.zenamod.client.race.RaceSneakHideFeature;
import com.evrenor.zenamod.client.update.UpdateChecker;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central coordinator for ZenaMod. Owns the game state and all features, delegating feature
 * lifecycle to the {@link FeatureManager}. Holds component references for cross-feature access.
 */
public class ZenamodCommon {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod");

    private static ZenamodCommon INSTANCE;

    private final ZenaConfig config;
    private final GameState gameState;
    private final FeatureManager featureManager;
    private final UpdateChecker updateChecker;
    /**
     * Holds the previous tick's in-world result, so leaving a world is seen once, on the
     * true-to-false change.
     */
    private boolean wasInWorld = false;

    /**
     * Initializes all components, registers features, and kicks off the async update check.
     *
     * @param config the loaded mod configuration
     * @param modVersion the current mod version string, used to check for updates
     */
    public ZenamodCommon(ZenaConfig config, String modVersion) {
        // Assigned before any field or feature is built, and every later construction replaces it,
        // so the singleton always points at the newest instance.
        INSTANCE = this;

        this.config = config;
        this.gameState = new GameState();
        this.featureManager = new FeatureManager();

        // Register features.
        featureManager.register(new HudOverlay(gameState, config));
        featureManager.register(new ScenarioIndicator(gameState, config));
        featureManager.register(new AutoGG(gameState, config));
        featureManager.register(new RecapFeature(gameState, config));
        featureManager.register(new RearView(gameState, config));
        featureManager.register(new CompassOverlay(gameState, config));
        featureManager.register(new ZombieOverlay(gameState, config));
        featureManager.register(new KillFeedOverlay(gameState, config));
        featureManager.register(new InfectionAnimation(gameState, config));
        featureManager.register(new EventSounds(gameState, config));
        featureManager.register(new CustomCrosshair(gameState, config));
        featureManager.register(new ObjectiveOverlay(gameState, config));
        featureManager.register(new ZoneAlertOverlay(gameState, config));
        featureManager.register(new AchievementToast(gameState, config));
        featureManager.register(new CooldownOverlay(gameState, config));
        featureManager.register(new BoosterIndicator(gameState, config));
        featureManager.register(new KillcamOverlay(gameState, config));
        featureManager.register(new MinimapOverlay(gameState, config));
        featureManager.register(new RaceHudFeature(gameState, config));
        featureManager.register(new RaceSneakHideFeature(gameState, config));
        featureManager.register(new BoatCamFeature(gameState, config));

        // Give the QoL packet handler access to the game state
        ModQoLPackets.setGameStateSupplier(() -> gameState);

        // Start update checker (async)
        this.updateChecker = new UpdateChecker(modVersion);
        // Returns without waiting for the check; any result is handled by the per-tick
        // updateChecker.tick call below.
        this.updateChecker.checkAsync();

        LOGGER.info("ZenaMod initialized");
    }

    /** Ticks the update checker, scoreboard polling, and feature tick dispatch. */
    public void onTick(Minecraft client) {
        // Detect world leave (disconnect or return to title)
        boolean inWorld = client.level != null && client.player != null;
        // Runs only on the tick the world is left, so state is cleared once and not again on every
        // title-screen tick.
        if (wasInWorld && !inWorld) {
            gameState.reset();
            featureManager.resetAll();
        }
        // Updated before the early return so the next tick compares against this tick even when
        // out of a world.
        wasInWorld = inWorld;
        // Leaving is checked before the replay check below, so leaving a replay world still resets
        // game state and features.
        if (!inWorld) return;

        // Don't tick during replay/recording playback
        if (ReplayDetector.isInReplay()) return;

        // Check for mod updates
        updateChecker.tick(client);

        // Reset all features when a new game session is detected
        if (gameState.consumeNewGameFlag()) {
            // Runs before scoreboard parsing and the feature tick, so on the first tick of a new
            // game features start from reset state.
            featureManager.resetAll();
        }

        // Parsed before features tick, so every feature reads this tick's scoreboard values.
        ScoreboardParser.tick(client, gameState);

        // Dispatch tick to all registered features
        featureManager.tick(client);
    }

    /** Dispatches rendering to all features. Replay mode hides all overlays. */
    public void onRender(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        // All overlays hidden during replay/recording playback
        if (ReplayDetector.isInReplay()) return;
        // Not gated on being in a world, unlike onTick, so each feature handles the no-world case
        // itself.
        featureManager.onRender(drawContext, tickCounter);
    }

    /** Forwards incoming chat messages to {@link MessageParser}. */
    public void onChatMessage(Component message) {
        // Chat always passes false as the second argument; action bar and system messages keep
        // their own flag through onGameMessage.
        MessageParser.onChatMessage(message, false);
    }

    /** Forwards game messages (action bar / system chat) to {@link MessageParser}. */
    public void onGameMessage(Component message, boolean overlay) {
        MessageParser.onGameMessage(message, overlay);
    }

    /** Resets the update checker's notification state for a new session. */
    public void onJoinReset() {
        // Clears only the update notice; game state and features are reset by onTick when the
        // world is left.
        updateChecker.resetNotified();
    }

    /** Returns the singleton instance, or null if not yet initialized. */
    public static ZenamodCommon getInstance() {
        // Null until the constructor first runs.
        return INSTANCE;
    }

    /** Accessors for cross-feature access. */
    public ZenaConfig getConfig() {
        return config;
    }

    public GameState getGameState() {
        return gameState;
    }

    public FeatureManager getFeatureManager() {
        return featureManager;
    }
}
