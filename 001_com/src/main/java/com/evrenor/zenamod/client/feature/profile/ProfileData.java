package com.evrenor.zenamod.client.feature.profile;

/**
 * Donnees statistiques d'un joueur pour l'ecran de profil.
 * kdx100 et wrx100 sont les valeurs multipliees par 100.
 */
public record ProfileData(
    String pseudo,
    int points,
    int games,
    int kills,
    int deaths,
    int wins,
    int kdx100,
    int wrx100,
    int firstZombieCount,
    int kingCount
) {
    /**
     * For example kdx100 150 gives 1.5; dividing by 100.0 keeps the fraction.
     */
    public double kd()      { return kdx100  / 100.0; }
    public double winrate() { return wrx100  / 100.0; }
}
