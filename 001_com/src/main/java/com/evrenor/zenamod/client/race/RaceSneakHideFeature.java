package com.evrenor.zenamod.client.race;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;

/**
 * Feature toggle client : cacher le bateau pendant la course quand le joueur
 * maintient sneak (voir {@link RaceSneakHide}).
 */
public class RaceSneakHideFeature extends Feature {

    public RaceSneakHideFeature(GameState gameState, ZenaConfig config) {
        super("race_sneak_hide", "Bateau invisible (sneak)", gameState, config);
        // This registers the instance globally. If several are built, the last one constructed is
        // the one consulted.
        RaceSneakHide.setFeature(this);
    }
}
