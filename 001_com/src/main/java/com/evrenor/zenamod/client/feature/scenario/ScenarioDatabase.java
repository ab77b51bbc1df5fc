/*
 * Holds a fixed table that maps scenario keys to display descriptions, filled once when the class
 * loads. Lookups upper-case the given name, so "heal" and "Heal" both find the "HEAL" entry. Null,
 * empty or unknown names give null, and getAll exposes the same table read-only, in declaration
 * order.
 */
package com.evrenor.zenamod.client.feature.scenario;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base de données statique des scénarios Evrenor.
 * Fournit les descriptions associées à chaque scénario.
 */
public final class ScenarioDatabase {

    /**
     * LinkedHashMap keeps the insertion order of the static block, so iterating the view from
     * getAll lists scenarios in the order they are put below.
     */
    private static final Map<String, String> DESCRIPTIONS = new LinkedHashMap<>();

    static {
        // Keys must be stored upper-case, because getDescription upper-cases its argument before
        // the lookup; a mixed-case key here could never be found.
        DESCRIPTIONS.put("HEAL",         "Vie max augmentée à 40 ❤ pour tous");
        DESCRIPTIONS.put("MUTATION",     "Les zombies ont des mutations aléatoires (Squelette, Piglin, Noyé)");
        DESCRIPTIONS.put("PROTECTTHEKING", "Un humain devient le Roi 👑 — les zombies doivent le tuer");
        DESCRIPTIONS.put("GUERISON",     "Le premier zombie peut revivre (150 dégâts + 2 kills)");
        DESCRIPTIONS.put("IEM",          "Les nametags sont invisibles");
        DESCRIPTIONS.put("BLACKOUT",     "Effet Darkness pour tous");
        DESCRIPTIONS.put("GLOWING",      "Effet Glowing pour tous");
        DESCRIPTIONS.put("INITIALDAY",   "Scénario Déjà-Vu");
        DESCRIPTIONS.put("SWAP",         "Échange aléatoire de positions entre joueurs");
        DESCRIPTIONS.put("INVISIBLE",    "Effet invisibilité pour tous");
        DESCRIPTIONS.put("TRACKER",      "Boussole qui traque un joueur ennemi");
        DESCRIPTIONS.put("BOMB",         "Des bombes explosives apparaissent toutes les 30s");
        DESCRIPTIONS.put("REPRISESOUFFLE", "Pas de régénération naturelle — restez immobile 5s pour récupérer des ❤");
    }

    private ScenarioDatabase() {}

    /**
     * Retourne la description d'un scénario, ou null si inconnu.
     */
    public static String getDescription(String scenarioName) {
        // The null check must come before toUpperCase, which would throw on a null name.
        if (scenarioName == null || scenarioName.isEmpty()) return null;
        // Locale.ROOT keeps case mapping independent of the user's default locale, so rules such
        // as the Turkish dotted i cannot change the key.
        return DESCRIPTIONS.get(scenarioName.toUpperCase(Locale.ROOT));
    }

    /**
     * Retourne la map complète des descriptions.
     */
    public static Map<String, String> getAll() {
        // The view is read-only but backed by the map, and any attempt to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(DESCRIPTIONS);
    }
}
