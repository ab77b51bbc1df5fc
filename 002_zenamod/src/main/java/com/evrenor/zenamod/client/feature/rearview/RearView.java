/*
 * Exposes a static on/off check for the rear view. It is true only while the feature is enabled
 * and the bound key reports held. Both the constructor and setKeyBind must have run first, because
 * each fills one of the two static fields that isActive reads.
 */
package com.evrenor.zenamod.client.feature.rearview;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.class_304;

/**
 * Rear view (Vue arrière) feature.
 * Active while enabled and the bound key is held.
 */
public class RearView extends Feature {

    /**
     * Holds the most recently constructed RearView; a later construction replaces it.
     */
    private static RearView instance;
    private static class_304 keyBind;

    public RearView(GameState gameState, ZenaConfig config) {
        super("rear_view", "Vue arrière", gameState, config);
        instance = this;
    }

    public static void setKeyBind(class_304 kb) {
        keyBind = kb;
    }

    public static boolean isActive() {
        // Returns false, without error, until both an instance exists and a key binding has been
        // set.
        return instance != null && instance.isEnabled() && keyBind != null && keyBind.method_1434();
    }
}
