/*
 * Common Fabric entry point; Fabric calls onInitialize once while loading mods.
 */
package com.evrenor.zenamod;

import net.fabricmc.api.ModInitializer;

public class Zenamod implements ModInitializer {

    @Override
    public void onInitialize() {
    }
}
