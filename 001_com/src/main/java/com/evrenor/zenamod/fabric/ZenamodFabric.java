package com.evrenor.zenamod.fabric;

import net.fabricmc.api.ModInitializer;

/**
 * Common-side initializer that does nothing; all setup runs in the client initializer.
 */
public class ZenamodFabric implements ModInitializer {
    // Initialization is done client-side in ZenamodClientFabric (onInitializeClient)
    @Override
    public void onInitialize() {
    }
}
