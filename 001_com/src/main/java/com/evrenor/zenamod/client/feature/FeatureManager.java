/*
 * Holds the registered features and forwards client ticks and HUD renders to each feature that is
 * enabled at that moment, in registration order. resetAll reaches every feature whether or not it
 * is enabled.
 */
package com.evrenor.zenamod.client.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class FeatureManager {
    private final List<Feature> features = new ArrayList<>();

    /**
     * Duplicates are not checked, so a feature registered twice is ticked and rendered twice.
     */
    public void register(Feature feature) {
        features.add(feature);
    }

    public void tick(Minecraft client) {
        for (Feature f : features) {
            if (f.isEnabled()) {
                f.tick(client);
            }
        }
    }

    public void onRender(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        for (Feature f : features) {
            if (f.isEnabled()) {
                f.render(drawContext, tickCounter);
            }
        }
    }

    /**
     * Unlike tick and onRender, this ignores isEnabled.
     */
    public void resetAll() {
        for (Feature f : features) {
            f.onReset();
        }
    }

    /**
     * Returns a read-only view, not a copy, so features registered later also show up in it.
     */
    public List<Feature> getFeatures() {
        return Collections.unmodifiableList(features);
    }
}
