/*
 * Wires the ZenaMod client into Fabric when the client starts. It gives the shared platform helper
 * its config directory, version and packet sender, loads the config, and builds one common module
 * that networking, ticking, chat and HUD hooks all share. Order matters here: the platform helper
 * is set up before the version is read back from it, and CEF conflict detection runs before the
 * web runtime starts, which is shut down again when the client stops. Key mappings registered here
 * are polled at the end of each client tick, where queued clicks open screens, step the minimap
 * zoom or send requests. Client commands are registered too, with the web test commands only in a
 * development environment.
 */
package com.evrenor.zenamod.fabric;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.anticheat.InputSourceMonitor;
import com.evrenor.zenamod.client.boat.ZenaBoatNetworking;
import com.evrenor.zenamod.client.config.ConfigScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.platform.PlatformHelper;
import com.evrenor.zenamod.client.race.BoatCam;
import com.evrenor.zenamod.client.web.HudInteractScreen;
import com.evrenor.zenamod.client.web.WebScreen;
import com.evrenor.zenamod.client.web.ZenaCef;
import com.evrenor.zenamod.client.web.ZenaCefConflict;
import com.evrenor.zenamod.client.web.ZenaHud;
import com.evrenor.zenamod.client.web.ZenaPreload;
import com.evrenor.zenamod.client.web.ZenaUi;
import com.evrenor.zenamod.client.web.ZenaWebFallback;
import com.evrenor.zenamod.compat.ZenCompat;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZenamodClientFabric implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Fabric");

    // Categorie des raccourcis ZenaMod dans Controls (Fabric API)
    private static final KeyMapping.Category ZENA_CAT =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("zenamod", "main"));

    /**
     * Four mappings are kept as fields and drained by the tick handler, while the rear-view,
     * HUD-interact, boat-cam and minimap-zoom mappings stay locals captured by the same lambdas.
     */
    private KeyMapping configKeyBind;
    private KeyMapping leaderboardKeyBind;
    private KeyMapping mapsKeyBind;
    private KeyMapping profileKeyBind;

    /**
     * Runs once at client start, and every hook below is registered here, so all handlers capture
     * the same config and common instances.
     */
    @Override
    public void onInitializeClient() {
        // Initialize platform helper
        PlatformHelper.init(
            () -> FabricLoader.getInstance().getConfigDir(),
            () -> FabricLoader.getInstance().getModContainer("zenamod")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("0.0.0"),
            FabricNetworking::sendModQoLPacket
        );

        // Initialize config
        ZenaConfig config = ZenaConfig.load();

        // Create common module
        String modVersion = PlatformHelper.getModVersion();
        // modVersion is read back through the supplier passed above, so it is "0.0.0" if the
        // container lookup fails.
        ZenamodCommon common = new ZenamodCommon(config, modVersion);

        // Init networking
        FabricNetworking.init(common);
        InputSourceMonitor.start();
        ZenaBoatNetworking.init();

        // Detecte un conflit CEF avant d'initialiser ZenaWeb, puis initialise ZenaWeb.
        ZenaCefConflict.detectAtStartup();
        // This comes after conflict detection, and the dev web commands below still check
        // ZenaCef.isConflicted on every call, reporting unavailability instead of opening a page.
        ZenaCef.ensureInit();
        // Dev uniquement : demo de l'API ZenaUi, apres init du runtime.
        if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
            ZenaUi.ensureDemo();
        }
        // Pairs with ensureInit above so the web runtime is shut down when the client is stopping.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ZenaCef.shutdown());

        // Register key bindings (Fabric API, categorie ZenaMod dans Controls)
        configKeyBind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.zenamod.config", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT_SHIFT, ZENA_CAT));
        leaderboardKeyBind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.zenamod.leaderboard", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, ZENA_CAT));
        // Touche Rear View — GLFW.GLFW_KEY_C par defaut, modifiable
        // par l'utilisateur via les Controls.
        KeyMapping rearViewKeyBind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.zenamod.rear_view", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, ZENA_CAT));
        // RearView receives its mapping here and is not polled in the tick handler below, unlike
        // the other keys.
        com.evrenor.zenamod.client.feature.rearview.RearView.setKeyBind(rearViewKeyBind);

        mapsKeyBind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.zenamod.maps", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, ZENA_CAT));
        profileKeyBind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.zenamod.profile", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P, ZENA_CAT));
        // The letters in the tick comments below are only the default keys, since players can
        // rebind all of these in Controls.
        KeyMapping hudInteractKeyBind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.zenamod.hud_interact", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, ZENA_CAT));
        KeyMapping boatCamKeyBind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.zenamod.boat_cam", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, ZENA_CAT));
        KeyMapping minimapZoomKeyBind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.zenamod.minimap_zoom", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, ZENA_CAT));

        // Client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // common.onTick runs first on each tick, before preloading and before any key clicks
            // are handled.
            common.onTick(client);
            ZenaPreload.tick();

            // B — ouvre / ferme le poste de pilotage clavier-souris d'un HUD web actif.
            while (hudInteractKeyBind.consumeClick()) {
                // The key toggles: it closes the interact screen when that screen is open, and
                // opens one only when no other screen is shown and at least one web HUD exists,
                // otherwise the click is dropped.
                if (ZenCompat.screen(client) instanceof HudInteractScreen) {
                    ZenCompat.setScreen(client, null);
                } else if (ZenCompat.screen(client) == null && ZenaHud.hasAny()) {
                    ZenCompat.setScreen(client, new HudInteractScreen(GLFW.GLFW_KEY_B));
                }
            }

            // J — fait avancer le zoom de la minimap. Persiste.
            while (minimapZoomKeyBind.consumeClick()) {
                // stepMinimapZoom returns the new zoom, which is saved at once so it persists, and
                // the overlay prints it with one decimal in US locale, so 1.5 shows as "zoom x1.5"
                // and not "x1,5".
                float zoom = config.stepMinimapZoom(1, true);
                config.save();
                // The zoom is saved even with no player present, and only the overlay message
                // needs one.
                if (client.player != null) {
                    client.player.sendOverlayMessage(Component
                        .literal("Minimap : zoom x" + String.format(java.util.Locale.US, "%.1f", zoom)));
                }
            }

            // V — toggle camera bateau
            while (boatCamKeyBind.consumeClick()) {
                BoatCam.toggle(client);
            }

            // Right Shift — open config
            while (configKeyBind.consumeClick()) {
                // Each queued click builds a new ConfigScreen with no parent screen and the shared
                // config.
                ZenCompat.setScreen(client, new ConfigScreen(null, config));
            }

            // L — open leaderboard
            while (leaderboardKeyBind.consumeClick()) {
                // When the cached leaderboard is null or empty nothing opens and no request is
                // sent, unlike the maps key.
                var data = com.evrenor.zenamod.client.network.ModQoLPackets.getCachedLeaderboard();
                if (data != null && !data.isEmpty()) {
                    ZenCompat.setScreen(client,
                        new com.evrenor.zenamod.client.feature.leaderboard.LeaderboardScreen(data));
                }
            }

            // M — maps list
            while (mapsKeyBind.consumeClick()) {
                // With an empty map cache the key sends a map request instead of opening the list.
                if (!com.evrenor.zenamod.client.feature.maps.MapDataCache.getMaps().isEmpty()) {
                    ZenCompat.setScreen(client, new com.evrenor.zenamod.client.feature.maps.MapListScreen());
                } else {
                    com.evrenor.zenamod.client.network.ModQoLPackets.sendMapRequest();
                }
            }

            // P — demande son propre profil
            while (profileKeyBind.consumeClick()) {
                // Requests the profile under the local user's own name, and this handler opens no
                // screen itself.
                String myName = client.getUser().getName();
                com.evrenor.zenamod.client.network.ModQoLPackets.sendProfileRequest(myName);
            }
        });

        // Chat messages
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            // Chat messages go to the common module unchanged, without the signed message or
            // sender.
            common.onChatMessage(message);
        });

        // Game messages (overlay detection)
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // The overlay flag is passed through so the common module can tell action-bar text
            // from normal game messages.
            common.onGameMessage(message, overlay);
        });

        // HUD render
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("zenamod", "hud"),
            (drawContext, tickCounter) -> common.onRender(drawContext, tickCounter)
        );
        // Overlay HUD web : dessine au-dessus des elements du mod.
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("zenamod", "webhud"),
            (drawContext, tickCounter) -> ZenaHud.render(drawContext)
        );

        // Replace vanilla crosshair during Rear View or with the custom crosshair
        HudElementRegistry.replaceElement(
            VanillaHudElements.CROSSHAIR,
            original -> (drawContext, tickCounter) -> {
                // In a replay, keep the vanilla crosshair.
                if (com.evrenor.zenamod.client.compat.ReplayDetector.isInReplay()) {
                    // The replay check comes first, so in a replay the vanilla crosshair is drawn
                    // even while rear view is active or a custom crosshair is set.
                    original.extractRenderState(drawContext, tickCounter);
                    return;
                }
                // Either condition hides the vanilla crosshair completely, and every other case
                // falls through to the original element below.
                if (com.evrenor.zenamod.client.feature.rearview.RearView.isActive()
                        || com.evrenor.zenamod.client.feature.crosshair.CustomCrosshair.shouldCustomize()) {
                    // Draw nothing — mod HUD renders the custom crosshair
                    return;
                }
                original.extractRenderState(drawContext, tickCounter);
            }
        );

        // /maps command
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // /maps follows the M key: it opens the list when maps are cached and otherwise sends
            // a map request.
            dispatcher.register(ClientCommands.literal("maps").executes(ctx -> {
                Minecraft mc = Minecraft.getInstance();
                // The cache check and screen change are queued with mc.execute instead of running
                // inside the command callback.
                mc.execute(() -> {
                    if (!com.evrenor.zenamod.client.feature.maps.MapDataCache.getMaps().isEmpty()) {
                        ZenCompat.setScreen(mc, new com.evrenor.zenamod.client.feature.maps.MapListScreen());
                    } else {
                        com.evrenor.zenamod.client.network.ModQoLPackets.sendMapRequest();
                    }
                });
                return 1;
            }));

            // Commandes de test ZenaWeb — UNIQUEMENT en dev.
            if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
                // /zweb <url>  → ouvre une WebScreen CEF
                // /zweb test   → page locale auto-contenue, verifie le rendu du runtime CEF
                dispatcher.register(ClientCommands.literal("zweb")
                    .then(ClientCommands.argument("url", StringArgumentType.greedyString()).executes(ctx -> {
                        // Each dev web command returns 0 after ZenaWebFallback notifies the user
                        // when a CEF conflict was detected.
                        if (ZenaCef.isConflicted()) { ZenaWebFallback.notifyUnavailable(); return 0; }
                        String url = StringArgumentType.getString(ctx, "url");
                        if (url.equals("test")) {
                            String html = "<html><body style='background:#e11'>"
                                + "<h1 style='color:#fff;font-size:60px'>ZenaWeb OK</h1></body></html>";
                            url = "data:text/html;charset=utf-8;base64,"
                                + java.util.Base64.getEncoder()
                                    .encodeToString(html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        } else if (!url.contains("://")) {
                            url = "https://" + url;
                        }
                        // url is reassigned above, so a final copy is needed before the lambda can
                        // capture it.
                        final String target = url;
                        Minecraft mc = Minecraft.getInstance();
                        mc.execute(() -> ZenCompat.setScreen(mc, new WebScreen(target)));
                        return 1;
                    })));

                // /zhud <nom> ouvre le HUD, /zhud off le ferme.
                dispatcher.register(ClientCommands.literal("zhud")
                    .then(ClientCommands.argument("nom", StringArgumentType.word()).executes(ctx -> {
                        if (ZenaCef.isConflicted()) { ZenaWebFallback.notifyUnavailable(); return 0; }
                        String name = StringArgumentType.getString(ctx, "nom");
                        // "off" is checked before the existence check, so it always closes and
                        // never opens a HUD of that name.
                        if (name.equals("off")) { ZenaHud.close(null); return 1; }
                        // An unknown name reports the path ZenaUi.path expects and returns 0.
                        if (!ZenaUi.exists(name)) {
                            ctx.getSource().sendError(Component.literal("HUD introuvable : " + ZenaUi.path(name)));
                            return 0;
                        }
                        // The HUD is opened straight away rather than through mc.execute, because
                        // no screen is changed.
                        ZenaHud.open(name, ZenaUi.fileUrl(name));
                        return 1;
                    })));

                // /zui <nom> — ouvre la GUI web locale <nom>.
                dispatcher.register(ClientCommands.literal("zui")
                    .then(ClientCommands.argument("nom", StringArgumentType.word()).executes(ctx -> {
                        if (ZenaCef.isConflicted()) { ZenaWebFallback.notifyUnavailable(); return 0; }
                        String name = StringArgumentType.getString(ctx, "nom");
                        if (!ZenaUi.exists(name)) {
                            ctx.getSource().sendError(Component.literal("GUI introuvable : " + ZenaUi.path(name)));
                            return 0;
                        }
                        String url = ZenaUi.fileUrl(name);
                        Minecraft mc = Minecraft.getInstance();
                        // Unlike /zweb, this passes true as the second WebScreen argument for
                        // local GUIs.
                        mc.execute(() -> ZenCompat.setScreen(mc, new WebScreen(url, true)));
                        return 1;
                    })));
            }

            // /profile [pseudo] — affiche la fiche profil (defaut = soi)
            dispatcher.register(ClientCommands.literal("profile")
                .executes(ctx -> {
                    // Without an argument the command requests the local user's own profile, as
                    // the P key does.
                    Minecraft mc = Minecraft.getInstance();
                    String me = mc.getUser().getName();
                    com.evrenor.zenamod.client.network.ModQoLPackets.sendProfileRequest(me);
                    return 1;
                })
                .then(ClientCommands.argument("pseudo", StringArgumentType.word())
                    .executes(ctx -> {
                        // The word argument takes one token, so a name with spaces cannot be
                        // requested.
                        String pseudo = StringArgumentType.getString(ctx, "pseudo");
                        com.evrenor.zenamod.client.network.ModQoLPackets.sendProfileRequest(pseudo);
                        return 1;
                    })));
        });

        // Logged only after every hook and command registration above has been made.
        LOGGER.info("ZenaMod Fabric initialized");
    }
}
