/*
 * Keeps one shared map from player UUID to the mob id that player is disguised as, plus a lookup
 * that turns a few mob ids into display names. The map is a ConcurrentHashMap, so callers on
 * different threads can add, remove and read entries without their own locking. Entries change one
 * player at a time or are wiped together by clear.
 */
package com.evrenor.zenamod.client.network;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks which players are currently disguised as mobs.
 * Updated by DisguisePackets when server packets arrive.
 */
public class DisguiseTracker {
    // Maps player UUID -> mob entity ID (e.g. "minecraft:zombie")
    private static final ConcurrentHashMap<UUID, String> disguised = new ConcurrentHashMap<>();

    public static void setDisguised(UUID uuid, String mobId) {
        // Replaces any mob id already stored for this player, so a second disguise packet
        // overwrites the first.
        disguised.put(uuid, mobId);
    }

    public static void setUndisguised(UUID uuid) {
        disguised.remove(uuid);
    }

    public static boolean isDisguised(UUID uuid) {
        return disguised.containsKey(uuid);
    }

    public static String getMobId(UUID uuid) {
        return disguised.get(uuid);
    }

    /**
     * A null id gives an empty string, and any id not listed is returned unchanged, so an unknown
     * mob such as "minecraft:creeper" shows as its raw id.
     */
    public static String getMobDisplayName(String mobId) {
        if (mobId == null) return "";
        return switch (mobId) {
            case "minecraft:zombie" -> "Zombie";
            case "minecraft:skeleton" -> "Squelette";
            case "minecraft:drowned" -> "Noyé";
            case "minecraft:zombified_piglin" -> "Piglin Zombifié";
            case "minecraft:piglin" -> "Piglin";
            default -> mobId;
        };
    }

    public static Map<UUID, String> getDisguisedPlayers() {
        // The read-only wrapper is a live view, so later changes to the map show through it.
        return Collections.unmodifiableMap(disguised);
    }

    public static void clear() {
        disguised.clear();
    }
}
