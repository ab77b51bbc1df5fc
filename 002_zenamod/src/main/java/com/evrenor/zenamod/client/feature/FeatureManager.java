package com.evrenor.zenamod.client.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Point d'entrée unique pour enregistrer et dispatcher les fonctionnalités.
 * Chaque feature gère son propre état.
 */
public class FeatureManager {

    /**
     * Registration order is dispatch order: in render, a feature registered later draws over the
     * ones before it.
     */
    private final List<Feature> features = new ArrayList<>();

    /** Enregistre une feature. */
    public void register(Feature feature) {
        features.add(feature);
    }

    /** Dispatch tick à toutes les features enabled. */
    public void tick(class_310 client) {
        for (Feature f : features) {
            if (f.isEnabled()) {
                f.tick(client);
            }
        }
    }

    /** Dispatch render à toutes les features enabled. */
    public void onRender(class_332 drawContext, class_9779 tickCounter) {
        for (Feature f : features) {
            if (f.isEnabled()) {
                f.render(drawContext, tickCounter);
            }
        }
    }

    /** Réinitialise l'état de toutes les features. */
    public void resetAll() {
        // Unlike tick and render, this ignores isEnabled, so disabled features clear their state
        // too.
        for (Feature f : features) {
            f.onReset();
        }
    }

    public List<Feature> getFeatures() {
        // Read-only view of the live list, so features registered later still show up in it.
        return Collections.unmodifiableList(features);
    }
}
