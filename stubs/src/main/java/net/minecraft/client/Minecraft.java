/* Stand-in for Minecraft's Minecraft: only the members ZenaMod calls, plus what the host needs to drive it. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

import standin.Out;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    /** The open screen, or null. */
    public Screen screen;
    public final Gui gui;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    /**
     * This is a Path here, whereas Minecraft's gameDirectory is a File.
     */
    public final Path gameDirectory;

    private final Window window = new Window(1920, 1080, 4);
    private final User user;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    /**
     * Tasks wait here until runTasks even when execute is called from the host's own thread,
     * whereas Minecraft runs a task at once when it is already on its render thread and no task is
     * running.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;
    private int fps = 60;

    /** Built once by the host; getInstance() returns it from then on. */
    public Minecraft(Path gameDirectory, String userName) {
        this.gameDirectory = gameDirectory;
        this.user = new User(userName);
        this.gui = new Gui(this);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Queues a task; the host runs the queue on its tick (runTasks). */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host: runs the queued tasks. */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** Closes the open screen (removed), prints the change, then opens the new one at the window's GUI size. */
    public void setScreen(Screen next) {
        Screen old = screen;
        // A null screen stays null here, whereas Minecraft opens the title screen when there is no
        // level and the death screen when the player is dead.
        screen = next;
        if (old != null && old != next) old.removed();
        Out.line(next == null ? "screen none" : "screen " + next.getClass().getSimpleName());
        if (next != null) next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }

    public User getUser() { return user; }

    public ClientPacketListener getConnection() { return connection; }

    public ServerData getCurrentServer() { return currentServer; }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public TextureManager getTextureManager() { return textureManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public ModelManager getModelManager() { return modelManager; }

    public BlockColors getBlockColors() { return blockColors; }

    public int getFps() { return fps; }

    /** Host: joining a server sets the connection and its entry; null for both on leave. */
    public void setConnection(ClientPacketListener connection, ServerData server) {
        this.connection = connection;
        this.currentServer = server;
    }

    /** Host: a singleplayer world (null when none). */
    public void setSingleplayerServer(IntegratedServer server) { this.singleplayerServer = server; }

    /** Host: an in-game attack click (no screen open), which Minecraft's handleKeybinds turns into startAttack. */
    public void clickAttack() { startAttack(); }

    private boolean startAttack() {
        // This only prints a line and always answers false, whereas Minecraft attacks the entity
        // or starts breaking the block under the crosshair.
        Out.line("attack");
        return false;
    }
}
