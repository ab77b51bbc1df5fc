/*
 * Client entry point: it builds one config and one game state, registers seven features with a
 * FeatureManager, sets up networking, an update check and two key bindings, then wires Fabric
 * events to them. Chat and game messages go to MessageParser, and HUD rendering goes to the
 * feature manager. Each client tick, while in a world, drives the update checker, ScoreboardParser
 * and the feature ticks. Per-game state is reset when the player leaves a world or when GameState
 * reports a new game.
 */
package com.evrenor.zenamod.client;

import com.evrenor.zenamod.client.config.ConfigScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.FeatureManager;
import com.evrenor.zenamod.client.feature.autogg.AutoGG;
import com.evrenor.zenamod.client.feature.compass.CompassOverlay;
import com.evrenor.zenamod.client.feature.hud.HudOverlay;
import com.evrenor.zenamod.client.feature.overlay.ZombieOverlay;
import com.evrenor.zenamod.client.feature.rearview.RearView;
import com.evrenor.zenamod.client.feature.recap.RecapFeature;
import com.evrenor.zenamod.client.feature.scenario.ScenarioIndicator;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.MessageParser;
import com.evrenor.zenamod.client.game.ScoreboardParser;
import com.evrenor.zenamod.client.network.DisguiseNetworking;
import com.evrenor.zenamod.client.network.ModQoLNetworking;
import com.evrenor.zenamod.client.update.UpdateChecker;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZenamodClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod");
    /**
     * Set only in onInitializeClient, so getInstance returns null until initialization has run.
     */
    private static ZenamodClient INSTANCE;

    private ZenaConfig config;
    private GameState gameState;
    private FeatureManager featureManager;
    private UpdateChecker updateChecker;

    private class_304 configKeyBind;
    /**
     * In-world status from the previous tick, which lets onTick detect the step from being in a
     * world to being out of one.
     */
    private boolean wasInWorld = false;

    @Override
    public void onInitializeClient() {
        INSTANCE = this;

        config = ZenaConfig.load();
        gameState = new GameState();
        featureManager = new FeatureManager();

        // Every feature receives the same GameState and ZenaConfig instances, so they all read one
        // shared state and one shared configuration.
        featureManager.register(new HudOverlay(gameState, config));
        featureManager.register(new ScenarioIndicator(gameState, config));
        featureManager.register(new AutoGG(gameState, config));
        featureManager.register(new RecapFeature(gameState, config));
        featureManager.register(new RearView(gameState, config));
        featureManager.register(new CompassOverlay(gameState, config));
        featureManager.register(new ZombieOverlay(gameState, config));

        ModQoLNetworking.init();
        DisguiseNetworking.init();

        // Falls back to "0.0.0" when no mod container with id "zenamod" is found.
        String modVersion = FabricLoader.getInstance().getModContainer("zenamod")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("0.0.0");
        updateChecker = new UpdateChecker(modVersion);
        updateChecker.checkAsync();
        updateChecker.registerJoinNotification();

        configKeyBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.zenamod.config",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                "category.zenamod"
        ));

        class_304 rearViewKeyBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.zenamod.rear_view",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_C,
                "category.zenamod"
        ));
        // The rear-view binding is handed to RearView through a static setter, while the config
        // binding stays in a field that onTick polls.
        RearView.setKeyBind(rearViewKeyBind);

        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);

        // Chat messages are passed with false as the second argument, while game messages below
        // forward their own overlay flag.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) ->
                MessageParser.onChatMessage(message, false));
        ClientReceiveMessageEvents.GAME.register((message, overlay) ->
                MessageParser.onGameMessage(message, overlay));

        HudRenderCallback.EVENT.register((drawContext, tickCounter) ->
                featureManager.onRender(drawContext, tickCounter));

        LOGGER.info("ZenaMod initialized");
    }

    private void onTick(class_310 client) {
        // Counts as in a world only when both client fields are non-null; either one being null
        // counts as out.
        boolean inWorld = client.field_1687 != null && client.field_1724 != null;

        // Leaving a world clears all per-game state
        if (wasInWorld && !inWorld) {
            gameState.reset();
            featureManager.resetAll();
        }
        // Updated before the early return so out-of-world ticks are recorded and the reset above
        // fires only once per exit.
        wasInWorld = inWorld;

        // None of the steps below run on ticks spent outside a world.
        if (!inWorld) return;

        updateChecker.tick(client);

        // Checked before the scoreboard parse and feature tick, so features begin a new game from
        // a reset state on this same tick.
        if (gameState.consumeNewGameFlag()) {
            featureManager.resetAll();
        }

        ScoreboardParser.tick(client, gameState);
        featureManager.tick(client);

        // Opens a new ConfigScreen with a null parent each time method_1436 returns true,
        // repeating until it returns false.
        while (configKeyBind.method_1436()) {
            client.method_1507(new ConfigScreen(null, config));
        }
    }

    public static ZenamodClient getInstance() { return INSTANCE; }
    public GameState getGameState() { return gameState; }
    public FeatureManager getFeatureManager() { return featureManager; }
    public ZenaConfig getConfig() { return config; }
}
