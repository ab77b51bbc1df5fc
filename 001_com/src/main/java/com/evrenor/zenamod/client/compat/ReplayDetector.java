package com.evrenor.zenamod.client.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Detects if the player is currently in a replay (ReplayMod or Flashback).
 *
 * ReplayMod and Flashback are optional dependencies, looked up by reflection;
 * without them no replay is detected.
 */
public final class ReplayDetector {
    /**
     * Utility class with static methods only; never instantiated.
     */
    private ReplayDetector() {}

    /**
     * Null means not looked up yet; after the first check the result is cached for the life of the
     * process.
     */
    private static Boolean replayModPresent = null;
    private static Boolean flashbackPresent = null;

    /**
     * Returns true if the player is currently in a replay.
     * Checks Flashback first, then ReplayMod.
     */
    public static boolean isInReplay() {
        Minecraft mc = Minecraft.getInstance();
        // Without a world and a player there is nothing to replay, so the answer is false.
        if (mc.level == null || mc.player == null) return false;

        // Check Flashback: its replays run in a singleplayer world with a telling path
        if (isFlashbackPresent()) {
            try {
                if (mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null) {
                    String worldPath = mc.getSingleplayerServer()
                            .getWorldPath(LevelResource.ROOT)
                            .toString()
                            .toLowerCase();
                    // Plain substring match on the lower-cased world path, so any singleplayer
                    // world whose path contains either word counts as a replay.
                    if (worldPath.contains("flashback") || worldPath.contains("replay")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // Flashback detection failed, continue
            }
        }

        // Check ReplayMod
        if (isReplayModPresent()) {
            try {
                // Reflection keeps ReplayMod optional. Any failure, such as a missing class or
                // method or a throwing call, falls through to the next check.
                Class<?> replayHandler = Class.forName("com.replaymod.replay.ReplayHandler");
                // The static getter is invoked with a null receiver. A non-null handler means a
                // replay is open.
                Object handler = replayHandler.getMethod("getReplayHandler").invoke(null);
                if (handler != null) {
                    return true;
                }
            } catch (Exception e) {
                // ReplayMod detection failed, continue
            }
        }

        // Fallback: a world with neither a singleplayer server nor a current server, while a
        // replay mod is present. An ordinary singleplayer world always has its server, so it
        // never reaches true here.
        if (!mc.hasSingleplayerServer() && mc.getCurrentServer() == null) {
            if (isFlashbackPresent() || isReplayModPresent()) {
                return true;
            }
        }

        return false;
    }

    private static boolean isFlashbackPresent() {
        if (flashbackPresent == null) {
            try {
                // Only checks whether the class can be found. The mod is not called here.
                Class.forName("com.moulberry.flashback.Flashback");
                flashbackPresent = true;
            } catch (ClassNotFoundException e) {
                flashbackPresent = false;
            }
        }
        return flashbackPresent;
    }

    private static boolean isReplayModPresent() {
        if (replayModPresent == null) {
            try {
                Class.forName("com.replaymod.core.ReplayMod");
                replayModPresent = true;
            } catch (ClassNotFoundException e) {
                replayModPresent = false;
            }
        }
        return replayModPresent;
    }
}
