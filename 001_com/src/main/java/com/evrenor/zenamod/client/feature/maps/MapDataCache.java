/*
 * Static holder for the map list and a reported player count; setMaps keeps an unmodifiable copy,
 * so later changes to the caller's list never show here.
 */
package com.evrenor.zenamod.client.feature.maps;

import java.util.List;

public final class MapDataCache {

    private static List<MapEntry> maps = List.of();
    private static int realPlayerCount = 0;

    public static void setMaps(List<MapEntry> m) { maps = List.copyOf(m); }

    public static List<MapEntry> getMaps() { return maps; }

    public static void setRealPlayerCount(int count) { realPlayerCount = count; }

    public static int getRealPlayerCount() { return realPlayerCount; }
}
