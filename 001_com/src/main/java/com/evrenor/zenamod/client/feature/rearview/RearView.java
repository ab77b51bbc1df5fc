package com.evrenor.zenamod.client.feature.rearview;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.client.KeyMapping;

/**
 * Affiche une petite vue de secours arrière en jeu.
 *
 * Activation : maintenir une touche configurable.
 *
 */
public class RearView extends Feature {

    private static RearView instance;
    private static KeyMapping keyBind;

    public RearView(GameState gameState, ZenaConfig config) {
        super("rear_view", "Vue arrière", gameState, config);
        // The most recently constructed instance is the one isActive reads.
        instance = this;
    }

    /** Enregistre le KeyMapping utilisé pour activer la vue arrière. */
    public static void setKeyBind(KeyMapping kb) {
        keyBind = kb;
    }

    /**
     * True only while an instance exists, it is enabled, a key binding has been registered and
     * that key is held. It is false before construction or before setKeyBind.
     */
    public static boolean isActive() {
        return instance != null
                && instance.isEnabled()
                && keyBind != null
                && keyBind.isDown();
    }

}
