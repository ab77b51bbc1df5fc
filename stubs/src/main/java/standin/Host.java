/* Part of the stand-in host: runs inside the host class loader; builds Minecraft, starts the mod and plays a script. */
package standin;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import standin.boot.StandinClassLoader;

/**
 * The host's side of the game: one script line is one host event (see PLAN.md, "The start").
 * Blank lines and lines starting with '#' are skipped. A line that fails prints
 * {@code error <verb>: <exception>} and the script goes on; an unknown verb prints
 * {@code error unknown verb <verb>}.
 *
 * <p>Loaded through the host class loader by {@link Launcher}; its constructor and public methods
 * take only JDK types.
 */
public final class Host {
    /** Name of the logged-in player. */
    public static final String USER = System.getProperty("standin.user", "Player");

    /**
     * Every frame gets the fixed value 1.0F from this tracker, whatever runsNormally is, while
     * Minecraft's tracker gives values that change from frame to frame.
     */
    private static final DeltaTracker DELTA = runsNormally -> 1.0F;
    private static final Map<String, Integer> KEYS = keyNames();

    private final Consumer<String> sink;
    private final Path gameDir;
    private final List<String> mainEntrypoints;
    private final List<String> clientEntrypoints;
    private final List<String> mods;

    private Minecraft mc;
    private ClientPacketListener connection;
    private boolean configuring;
    private boolean quit;
    private boolean stopped;
    private double mouseX;
    private double mouseY;
    private int heldButton = -1;

    /** entrypoints: [main classes, client classes, "id@version" of each mod]. */
    public Host(Consumer<String> sink, String gameDir, List<List<String>> entrypoints) {
        this.sink = sink;
        this.gameDir = Paths.get(gameDir);
        this.mainEntrypoints = entrypoints.get(0);
        this.clientEntrypoints = entrypoints.get(1);
        this.mods = entrypoints.size() > 2 ? entrypoints.get(2) : List.of();
    }

    /** Builds Minecraft, runs the main then client entrypoints, fires CLIENT_STARTED. */
    public void start() throws Exception {
        Out.setSink(sink);
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toString());
        for (String m : mods) {
            int at = m.lastIndexOf('@');
            FabricLoader.getInstance().addMod(m.substring(0, at), m.substring(at + 1));
        }
        mc = new Minecraft(gameDir, USER);
        for (String name : mainEntrypoints) ((ModInitializer) instantiate(name)).onInitialize();
        for (String name : clientEntrypoints) ((ClientModInitializer) instantiate(name)).onInitializeClient();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc);
        Out.line("started");
    }

    /** Fires CLIENT_STOPPING once (quit, or the session closed). */
    public void stop() {
        if (stopped) return;
        stopped = true;
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        Out.line("stopped");
    }

    private Object instantiate(String name) throws Exception {
        Class<?> c = Class.forName(name, true, Host.class.getClassLoader());
        return c.getDeclaredConstructor().newInstance();
    }

    /** Runs one script line; false once the script has quit. */
    public boolean line(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#") || quit) return !quit;
        int sp = line.indexOf(' ');
        String verb = (sp < 0 ? line : line.substring(0, sp)).toLowerCase(Locale.ROOT);
        String rest = sp < 0 ? "" : line.substring(sp + 1).strip();
        try {
            verb(verb, rest);
        } catch (Throwable t) {
            Out.line("error " + verb + ": " + t);
            t.printStackTrace();
        }
        return !quit;
    }

    private void verb(String verb, String rest) throws Exception {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (verb) {
            case "configure" -> configure(rest.isEmpty() ? "localhost" : rest);
            case "join" -> join(rest.isEmpty() ? "localhost" : rest);
            case "leave" -> leave();
            case "single" -> single(rest.isEmpty() ? "New World" : rest);
            case "mod" -> mod(a[0], a.length > 1 ? a[1] : "1.0.0");
            case "tick" -> { int n = a.length > 0 ? Integer.parseInt(a[0]) : 1; for (int i = 0; i < n; i++) tick(); }
            case "wait" -> Thread.sleep(Long.parseLong(a[0]));
            case "chat" -> chat(rest);
            case "game" -> game(rest, false);
            case "actionbar" -> game(rest, true);
            case "title" -> title(rest);
            case "sidebar" -> sidebar(rest);
            case "xp" -> player().experienceLevel = Integer.parseInt(a[0]);
            case "recv" -> recv(a[0], a.length > 1 ? a[1] : "");
            case "key" -> key(a[0], a.length > 1 ? a[1] : "click");
            case "cmd" -> command(rest.startsWith("/") ? rest.substring(1) : rest);
            case "say" -> say(rest);
            case "player" -> otherPlayer(a);
            case "block" -> block(a);
            case "boat" -> boat(a.length > 0 ? a[0] : "on");
            case "look" -> look(a);
            case "render" -> render();
            case "world" -> world();
            case "equip" -> equip(a);
            case "mouse" -> mouse(a);
            case "release" -> release();
            case "drag" -> drag(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            case "scroll" -> scroll(Double.parseDouble(a[0]));
            case "type" -> type(rest);
            case "press" -> press(a[0]);
            case "screen" -> Out.line("screen " + (screen() == null ? "none" : screen().getClass().getSimpleName()));
            case "resize" -> resize(a);
            case "pixel" -> pixel(a);
            case "quit" -> { quit = true; stop(); }
            default -> Out.line("error unknown verb " + verb);
        }
    }

    // ---- connection ----

    /** Opens the configuration phase (recv goes to configuration receivers until join). */
    private void configure(String host) {
        if (connection != null || configuring) leave();
        ServerData server = new ServerData(host, host);
        mc.setConnection(null, server);
        configuring = true;
        ClientConfigurationNetworking.setConnected(true);
        // The configuration START event gets null for its handler here, while Fabric passes the
        // client's configuration packet listener.
        ClientConfigurationConnectionEvents.START.invoker().onConfigurationStart(null, mc);
    }

    /** Configuration (unless already open), then level and local player, then JOIN. */
    private void join(String host) {
        if (!configuring) configure(host);
        ServerData server = mc.getCurrentServer();
        ClientConfigurationNetworking.setConnected(false);
        configuring = false;

        connection = new ClientPacketListener();
        mc.setConnection(connection, server);
        ClientLevel level = new ClientLevel(Identifier.withDefaultNamespace("overworld"));
        mc.level = level;
        GameProfile profile = new GameProfile(offlineUuid(USER), USER);
        LocalPlayer player = new LocalPlayer(level, connection, profile);
        player.setUUID(profile.id());
        level.addEntity(player);
        mc.player = player;
        connection.addPlayer(new PlayerInfo(profile));
        ClientPlayNetworking.setConnected(true);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, mc);
        ClientCommands.rebuild();
    }

    /** DISCONNECT (while level and player still exist), then both are dropped. */
    private void leave() {
        if (configuring && connection == null) {
            ClientConfigurationNetworking.setConnected(false);
            configuring = false;
            mc.setConnection(null, null);
            return;
        }
        if (connection == null) { Out.line("error leave: not connected"); return; }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, mc);
        ClientPlayNetworking.setConnected(false);
        mc.player = null;
        mc.level = null;
        mc.setConnection(null, null);
        mc.setSingleplayerServer(null);
        connection = null;
    }

    /** "single <world>": a singleplayer world (integrated server on saves/<world>, no server entry), joined as join does. */
    private void single(String world) {
        if (connection != null || configuring) leave();
        mc.setSingleplayerServer(new IntegratedServer(gameDir.resolve("saves").resolve(world)));
        join("local");
        mc.setConnection(connection, null);
    }

    /** "mod <id> [version]": another mod is loaded (mod list, and its stand-in classes become visible). */
    private void mod(String id, String version) {
        FabricLoader.getInstance().addMod(id, version);
        if (Host.class.getClassLoader() instanceof StandinClassLoader loader) loader.addMod(id);
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- time ----

    /** Queued tasks, the open screen, the entities, then END_CLIENT_TICK. */
    private void tick() {
        mc.runTasks();
        Screen s = screen();
        if (s != null) s.tick();
        if (mc.level != null) {
            for (Entity e : mc.level.entitiesForRendering()) e.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    // ---- messages ----

    /** A player chat message: shown in the chat, then CHAT. */
    private void chat(String text) {
        Component c = Component.literal(text);
        mc.gui.hud.getChat().addMessage(c);
        // CHAT gets null for the signed message, the sender and the chat type here, while Fabric
        // passes a chat type that is never null, and the sender when the message comes from a
        // player.
        ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(c, null, null, null, Instant.now());
    }

    /** A system message, in the chat or (overlay) above the hotbar, then GAME. */
    private void game(String text, boolean overlay) {
        Component c = Component.literal(text);
        // An action-bar message only prints a line here and nothing is drawn above the hotbar,
        // while Minecraft shows it as the overlay message.
        if (overlay) Out.line("actionbar-shown " + c.getString());
        else mc.gui.hud.getChat().addMessage(c);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(c, overlay);
    }

    private void title(String text) {
        connection().setTitleText(new ClientboundSetTitleTextPacket(Component.literal(text)));
    }

    /** "sidebar <score> <text>" adds a line; "sidebar title <text>" names it; "sidebar clear" removes it. */
    private void sidebar(String rest) {
        Scoreboard board = level().getScoreboard();
        Objective obj = board.addObjective("sidebar", Component.literal("sidebar"));
        board.setDisplayObjective(DisplaySlot.SIDEBAR, obj);
        if (rest.equals("clear")) {
            board.resetScores(obj);
            board.setDisplayObjective(DisplaySlot.SIDEBAR, null);
            return;
        }
        if (rest.startsWith("title ")) {
            obj.setDisplayName(Component.literal(rest.substring(6)));
            return;
        }
        int sp = rest.indexOf(' ');
        int score = Integer.parseInt(sp < 0 ? rest : rest.substring(0, sp));
        String text = sp < 0 ? "" : rest.substring(sp + 1);
        board.setScore(text, obj, score, Component.literal(text));
    }

    /** A server payload: to the configuration receivers while configuring, else to the play ones. */
    private void recv(String channel, String hex) {
        byte[] data = HexFormat.of().parseHex(hex.replace(":", ""));
        if (configuring) ClientConfigurationNetworking.receive(channel, data);
        else ClientPlayNetworking.receive(channel, data);
    }

    // ---- input ----

    /** "key <mapping> [click|down|up]"; the name may leave out "key." / "key.zenamod.". */
    private void key(String name, String action) {
        if (name.equals("attack")) {
            if (screen() == null && !action.equals("up")) mc.clickAttack();
            return;
        }
        KeyMapping k = mapping(name);
        if (k == null) { Out.line("error key: no mapping " + name); return; }
        switch (action) {
            case "down" -> k.setDown(true);
            case "up" -> k.setDown(false);
            default -> k.click();
        }
    }

    private static KeyMapping mapping(String name) {
        for (String n : new String[] {name, "key." + name, "key.zenamod." + name}) {
            KeyMapping k = KeyMapping.get(n);
            if (k != null) return k;
        }
        return null;
    }

    /** A client command (Fabric's dispatcher) or, when none matches, a command sent to the server. */
    private void command(String line) {
        if (ClientCommands.execute(line)) return;
        if (connection == null) { Out.line("error cmd: unknown command " + line); return; }
        connection.sendCommand(line);
    }

    /** The player types a chat line (commands start with '/'). */
    private void say(String text) {
        if (text.startsWith("/")) command(text.substring(1));
        else connection().sendChat(text);
    }

    /** "mouse x y [button]": moves the pointer, and presses the button when given. */
    private void mouse(String[] a) {
        mouseX = Double.parseDouble(a[0]);
        mouseY = Double.parseDouble(a[1]);
        Screen s = screen();
        if (s != null) s.mouseMoved(mouseX, mouseY);
        if (a.length < 3) return;
        heldButton = Integer.parseInt(a[2]);
        if (s != null) {
            s.mouseClicked(new MouseButtonEvent(mouseX, mouseY, heldButton, 0), false);
        } else if (heldButton == 0) {
            KeyMapping attack = KeyMapping.get("key.attack");
            if (attack != null) attack.click();
            mc.clickAttack();
        }
    }

    private void release() {
        Screen s = screen();
        int button = heldButton < 0 ? 0 : heldButton;
        heldButton = -1;
        if (s != null) s.mouseReleased(new MouseButtonEvent(mouseX, mouseY, button, 0));
    }

    private void drag(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        Screen s = screen();
        if (s != null) s.mouseDragged(new MouseButtonEvent(x, y, heldButton < 0 ? 0 : heldButton, 0), dx, dy);
    }

    private void scroll(double amount) {
        Screen s = screen();
        if (s != null) s.mouseScrolled(mouseX, mouseY, 0, amount);
    }

    private void type(String text) {
        Screen s = screen();
        if (s == null) { Out.line("error type: no screen"); return; }
        text.codePoints().forEach(cp -> s.charTyped(new CharacterEvent(cp, 0)));
    }

    /**
     * A key press (and release): to the open screen, or in game a click on each mapping bound to
     * that key. Names: GLFW's without the prefix (escape, enter, right_shift, a, f1...) or a number.
     */
    private void press(String name) {
        Integer code = KEYS.get(name.toLowerCase(Locale.ROOT));
        if (code == null) {
            try { code = Integer.parseInt(name); } catch (NumberFormatException e) { Out.line("error press: no key " + name); return; }
        }
        Screen s = screen();
        if (s != null) {
            s.keyPressed(new KeyEvent(code, 0, 0));
            s.keyReleased(new KeyEvent(code, 0, 0));
            return;
        }
        // A key is matched against each mapping's default key, so a mapping the player has rebound
        // still clicks on its old key here, unlike Minecraft, which goes by the key currently
        // bound.
        for (KeyMapping k : KeyMappingHelper.getKeyMappings()) {
            if (k.getDefaultKey() == code) k.click();
        }
    }

    // ---- world ----

    /** "player <name> <uuid> <x> <y> <z>": another player enters (or moves in) the world and the tab list. */
    private void otherPlayer(String[] a) {
        ClientLevel level = level();
        UUID id = UUID.fromString(a[1]);
        double x = Double.parseDouble(a[2]), y = Double.parseDouble(a[3]), z = Double.parseDouble(a[4]);
        for (AbstractClientPlayer p : level.players()) {
            if (p.getUUID().equals(id)) { p.setPos(x, y, z); return; }
        }
        GameProfile profile = new GameProfile(id, a[0]);
        // Other players are plain AbstractClientPlayer objects here, while Minecraft's
        // AbstractClientPlayer is abstract and other players in the world are RemotePlayer
        // instances.
        AbstractClientPlayer p = new AbstractClientPlayer(level, profile);
        p.setUUID(id);
        p.setPos(x, y, z);
        level.addEntity(p);
        connection().addPlayer(new PlayerInfo(profile));
    }

    /** "equip <name> mainhand|offhand|head <item>": a player's equipment ("air" empties the slot). */
    private void equip(String[] a) {
        for (AbstractClientPlayer p : level().players()) {
            if (p.getGameProfile().name().equals(a[0])) {
                // Items are made from a name string here, while Minecraft's ItemStack is built
                // from an item, not from its name.
                p.setItemSlot(EquipmentSlot.valueOf(a[1].toUpperCase(Locale.ROOT)), new ItemStack(a[2], 1));
                return;
            }
        }
        Out.line("error equip: no player " + a[0]);
    }

    private void block(String[] a) {
        BlockPos pos = new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
        level().setBlock(pos, BlockState.byId(a[3]));
    }

    /** "boat" / "boat on": the player rides a new boat where they stand; "boat off": gets off. */
    private void boat(String what) {
        LocalPlayer p = player();
        if (what.equals("off")) { p.stopRiding(); return; }
        // The boat is a plain AbstractBoat here, while Minecraft's AbstractBoat is abstract and a
        // real boat is one of its subclasses.
        AbstractBoat boat = new AbstractBoat(level());
        boat.setPos(p.getX(), p.getY(), p.getZ());
        boat.setYRot(p.getYRot());
        level().addEntity(boat);
        p.startRiding(boat);
    }

    /** "look <yaw> [pitch]": turns the player. */
    private void look(String[] a) {
        LocalPlayer p = player();
        p.setYRot(Float.parseFloat(a[0]));
        if (a.length > 1) p.setXRot(Float.parseFloat(a[1]));
    }

    // ---- frames ----

    /** One HUD frame (every layer in order), then the open screen. */
    private void render() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        mc.gui.render(g, DELTA);
        Screen s = screen();
        if (s != null) {
            s.extractBackground(g, (int) mouseX, (int) mouseY, 1.0F);
            s.extractRenderState(g, (int) mouseX, (int) mouseY, 1.0F);
        }
    }

    /** One world frame: camera, entities extracted and submitted, hand (GameRenderer.renderLevel). */
    private void world() {
        player();
        mc.gameRenderer.renderLevel(DELTA);
    }

    /** "pixel <texture> <x> <y>": one pixel of a texture the mod registered, as {@code pixel <texture> <x> <y> #argb}. */
    private void pixel(String[] a) {
        net.minecraft.client.renderer.texture.DynamicTexture t = mc.getTextureManager().getTexture(Identifier.parse(a[0]));
        if (t == null || t.getPixels() == null) { Out.line("pixel " + a[0] + " none"); return; }
        int x = Integer.parseInt(a[1]), y = Integer.parseInt(a[2]);
        Out.line(String.format("pixel %s %d %d #%08X", a[0], x, y, t.getPixels().getPixel(x, y)));
    }

    private void resize(String[] a) {
        mc.getWindow().setSize(Integer.parseInt(a[0]), Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : mc.getWindow().getGuiScale());
        Screen s = screen();
        if (s != null) s.resize(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    // ---- helpers ----

    private Screen screen() { return mc.gui.screen(); }

    private ClientPacketListener connection() {
        if (connection == null) throw new IllegalStateException("not joined");
        return connection;
    }

    private ClientLevel level() {
        if (mc.level == null) throw new IllegalStateException("no world (join first)");
        return mc.level;
    }

    private LocalPlayer player() {
        if (mc.player == null) throw new IllegalStateException("no player (join first)");
        return mc.player;
    }

    private static Map<String, Integer> keyNames() {
        Map<String, Integer> m = new java.util.HashMap<>();
        for (char c = 'a'; c <= 'z'; c++) m.put(String.valueOf(c), 65 + (c - 'a'));
        for (char c = '0'; c <= '9'; c++) m.put(String.valueOf(c), 48 + (c - '0'));
        for (int i = 1; i <= 12; i++) m.put("f" + i, 289 + i);
        m.put("space", 32);
        m.put("escape", 256); m.put("esc", 256);
        m.put("enter", 257); m.put("tab", 258); m.put("backspace", 259); m.put("insert", 260); m.put("delete", 261);
        m.put("right", 262); m.put("left", 263); m.put("down", 264); m.put("up", 265);
        m.put("page_up", 266); m.put("page_down", 267); m.put("home", 268); m.put("end", 269);
        m.put("left_shift", 340); m.put("lshift", 340); m.put("left_control", 341); m.put("lctrl", 341);
        m.put("left_alt", 342); m.put("right_shift", 344); m.put("rshift", 344); m.put("right_control", 345);
        m.put("right_alt", 346);
        return Map.copyOf(m);
    }
}
