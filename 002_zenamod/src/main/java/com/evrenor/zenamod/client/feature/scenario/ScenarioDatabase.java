/*
 * Static lookup from a scenario name to a fixed French description. Lookups are case-insensitive,
 * because each key is stored in uppercase and each query is uppercased before the map is read.
 * Unknown, null or empty names give null, and callers treat null as "nothing to show". The map is
 * filled once in the static block and afterwards only read.
 */
package com.evrenor.zenamod.client.feature.scenario;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hardcoded descriptions for all known scenarios, keyed by uppercase name.
 */
public final class ScenarioDatabase {

    /**
     * LinkedHashMap keeps insertion order, so getAll iterates in the order of the put calls below.
     */
    private static final Map<String, String> DESCRIPTIONS = new LinkedHashMap<>();

    static {
        DESCRIPTIONS.put("HEAL", "Vie max augmentée à 40 ❤ pour tous");
        DESCRIPTIONS.put("MUTATION", "Les zombies ont des mutations aléatoires (Squelette, Piglin, Noyé)");
        DESCRIPTIONS.put("PROTECTTHEKING", "Un humain devient le Roi 👑 — les zombies doivent le tuer");
        DESCRIPTIONS.put("GUERISON", "Le premier zombie peut revivre (150 dégâts + 2 kills)");
        DESCRIPTIONS.put("IEM", "Les nametags sont invisibles");
        DESCRIPTIONS.put("BLACKOUT", "Effet Darkness pour tous");
        DESCRIPTIONS.put("GLOWING", "Effet Glowing pour tous");
        DESCRIPTIONS.put("INITIALDAY", "Scénario Déjà-Vu");
        DESCRIPTIONS.put("SWAP", "Échange aléatoire de positions entre joueurs");
        DESCRIPTIONS.put("INVISIBLE", "Effet invisibilité pour tous");
        DESCRIPTIONS.put("TRACKER", "Boussole qui traque un joueur ennemi");
        DESCRIPTIONS.put("BOMB", "Des bombes explosives apparaissent toutes les 30s");
    }

    /**
     * A private constructor so that no instances can be made; everything is static.
     */
    private ScenarioDatabase() {}

    /**
     * Get the description for a scenario by its type name (case-insensitive).
     * @return Description string, or null if unknown scenario
     */
    public static String getDescription(String scenarioName) {
        // Null and empty names return null directly rather than reaching toUpperCase.
        if (scenarioName == null || scenarioName.isEmpty()) return null;
        return DESCRIPTIONS.get(scenarioName.toUpperCase(Locale.ROOT));
    }

    /**
     * Get all known descriptions (unmodifiable).
     */
    public static Map<String, String> getAll() {
        // The result is a read-only view of the live map, so writes through it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(DESCRIPTIONS);
    }
}
