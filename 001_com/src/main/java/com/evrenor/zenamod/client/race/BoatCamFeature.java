package com.evrenor.zenamod.client.race;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;

/**
 * Caméra 3P verrouillée sur le bateau (raccourci par défaut : V). La logique vit dans
 * {@link BoatCam} ; cette feature expose l'interrupteur, et {@link BoatCam#setFeature} lui
 * permet de savoir si la feature est active.
 */
public class BoatCamFeature extends Feature {

    public BoatCamFeature(GameState gameState, ZenaConfig config) {
        super("boat_cam", "Caméra bateau (touche V)", gameState, config);
        // Registers this instance so BoatCam.shouldApply can read the feature toggle.
        BoatCam.setFeature(this);
    }
}
