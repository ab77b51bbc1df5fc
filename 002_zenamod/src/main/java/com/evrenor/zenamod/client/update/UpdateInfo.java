package com.evrenor.zenamod.client.update;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class UpdateInfo {

    /**
     * Plain mutable holder. The version may be null and the changelog may be null or empty;
     * callers check both.
     */
    public String ZenaModVersion;
    /** Chaque puce = une ligne d’évolution */
    public List<String> ZenaModchangelog;
    /** Si vrai, le jeu doit bloquer l’entrée: mise à jour obligatoire */
    public boolean ZenaModforcedupdate;

    @Override
    public String toString() {
        return "UpdateInfo{version=%s, forced=%s}"
                .formatted(ZenaModVersion, ZenaModforcedupdate);
    }
}
