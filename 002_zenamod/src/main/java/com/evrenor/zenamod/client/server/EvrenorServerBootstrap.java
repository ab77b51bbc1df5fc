/*
 * Once the client has started, this makes sure the saved server list has exactly one reused or new
 * entry for ADDRESS, carrying the mod's icon. It loads the list and searches for a
 * case-insensitive address match. A found entry is removed, and otherwise a new one is built from
 * NAME and ADDRESS. The icon bytes are attached to it before it is added back and the list is
 * written out.
 */
package com.evrenor.zenamod.client.server;

import java.io.IOException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_641;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public class EvrenorServerBootstrap implements ClientModInitializer {

    // ====== CONFIG ======
    public static final String NAME = "Evrenor";
    public static final String ADDRESS = "mc.host.example";

    // PNG dans resources: assets/zenamod/icon.png
    public static final class_2960 ICON_RES = class_2960.method_60655("zenamod", "icon.png");
    // ====================

    @Override
    public void onInitializeClient() {
        // The hook is registered on CLIENT_STARTED, so the pinning runs once the client instance
        // exists.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> ensureServerPinned(client));
    }

    private void ensureServerPinned(class_310 client) {
        var list = new class_641(client);
        list.method_2981();

        // The value -1 means no match. The loop stops at the first match, so if several entries
        // share the address, only the first is reused and the rest stay.
        int existingIndex = -1;
        for (int i = 0; i < list.method_2984(); i++) {
            var si = list.method_2982(i);
            if (si == null) continue;
            if (ADDRESS.equalsIgnoreCase(si.field_3761)) { existingIndex = i; break; }
        }

        class_642 info;
        if (existingIndex >= 0) {
            info = list.method_2982(existingIndex);
            // Removing the found entry before the later add keeps one entry for the address
            // instead of a duplicate.
            list.method_2983(info);
        } else {
            info = new class_642(NAME, ADDRESS, class_642.class_8678.field_45611);
            info.method_2995(class_642.class_643.field_3768);
        }

        // Joindre l’icône si dispo
        try {
            // If the resource is absent, no icon is set, so a reused entry keeps whatever icon it
            // already had.
            var opt = client.method_1478().method_14486(ICON_RES);
            if (opt.isPresent()) {
                // A read failure leaves the entry without an icon, but it is still saved. The
                // stream is closed once read, and the icon holds the raw PNG bytes.
                try (var in = opt.get().method_14482()) {
                    info.method_49305(in.readAllBytes());
                }
            }
        } catch (IOException ignored) {}

        // The entry is added back, then the list is written so the change survives a restart.
        list.method_2988(info, false);
        list.method_2987();
    }
}
