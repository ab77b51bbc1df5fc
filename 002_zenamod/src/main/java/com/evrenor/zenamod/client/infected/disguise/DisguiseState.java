package com.evrenor.zenamod.client.infected.disguise;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class DisguiseState {
    /**
     * ConcurrentHashMap needs no extra lock across threads. A null playerId throws
     * NullPointerException in every method here.
     */
    private static final Map<UUID, class_2960> BY_PLAYER = new ConcurrentHashMap<>();

    /** Set (or clear) disguise for a player. */
    public static void set(UUID playerId, @Nullable class_2960 mobEntityId) {
        // The map cannot hold null values, so null means removal.
        if (mobEntityId == null) BY_PLAYER.remove(playerId);
        else BY_PLAYER.put(playerId, mobEntityId);
    }

    /** Clear disguise for a player. */
    public static void clear(UUID playerId) {
        BY_PLAYER.remove(playerId);
    }

    /** Clear all disguises. */
    public static void clearAll() {
        BY_PLAYER.clear();
    }

    /**
     * True exactly when get returns non-null.
     */
    public static boolean isDisguised(UUID playerId) {
        return BY_PLAYER.containsKey(playerId);
    }

    /** @return EntityType/mob id (e.g. minecraft:zombie) or null if not disguised */
    @Nullable
    public static class_2960 get(UUID playerId) {
        return BY_PLAYER.get(playerId);
    }
}
