/*
 * Immutable map description carrying win tallies for two sides, from which each side's percentage
 * win rate is derived.
 */
package com.evrenor.zenamod.client.feature.maps;

public record MapEntry(
    String mapName,
    String displayName,
    String author,
    int minPlayer,
    int maxPlayer,
    int winH,
    int winZ,
    String logoUrl
) {
    public double winRateH() {
        int total = winH + winZ;
        // With no recorded games both rates fall back to 50; e.g. winH 3 and winZ 1 give 75.0 here
        // and 25.0 for Z.
        return total > 0 ? (winH / (double) total) * 100.0 : 50.0;
    }

    public double winRateZ() {
        int total = winH + winZ;
        return total > 0 ? (winZ / (double) total) * 100.0 : 50.0;
    }
}
