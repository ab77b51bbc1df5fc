package com.evrenor.zenamod.client.platform;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Centralizes platform-specific calls; the platform entry point supplies the implementations.
 */
public final class PlatformHelper {

    /**
     * Holds only static state; it is never instantiated.
     */
    private PlatformHelper() {}

    private static Supplier<Path> configDirSupplier;
    private static Supplier<String> modVersionSupplier;
    private static Consumer<byte[]> modQoLSender;
    // Run when the player joins a world.
    private static Runnable joinResetCallback;

    /**
     * Called by the platform entry point with platform-appropriate implementations.
     */
    public static void init(Supplier<Path> configDir, Supplier<String> modVersion,
                            Consumer<byte[]> packetSender) {
        // init must run before getConfigDir or getModVersion, which call their suppliers without a
        // null check.
        configDirSupplier = configDir;
        modVersionSupplier = modVersion;
        modQoLSender = packetSender;
    }

    public static Path getConfigDir() { return configDirSupplier.get(); }

    public static String getModVersion() { return modVersionSupplier.get(); }

    /**
     * Sends a raw ModQoL packet payload through the registered sender, if any.
     */
    public static void sendModQoLPacket(byte[] data) {
        // Before init, or with a null sender, the payload is silently dropped.
        if (modQoLSender != null) modQoLSender.accept(data);
    }

    /** Registers the callback invoked when the player joins a game world. */
    public static void setJoinResetCallback(Runnable callback) { joinResetCallback = callback; }

    /** Runs the join callback, if one is registered. */
    public static void onJoin() { if (joinResetCallback != null) joinResetCallback.run(); }
}
