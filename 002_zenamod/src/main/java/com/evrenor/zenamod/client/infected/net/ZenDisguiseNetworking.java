/*
 * Connects the disguise payload to client state. register() adds the codec for the
 * server-to-client direction and a global receiver that moves each packet onto the client thread,
 * then sets or clears the target's entry in DisguiseState according to the action. The renderer
 * mixins later read DisguiseState to decide whether to draw a disguise.
 */
package com.evrenor.zenamod.client.infected.net;

import com.evrenor.zenamod.client.infected.disguise.DisguiseState;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;

/** Registers S->C payload and receiver to update {@link DisguiseState}. */
@Environment(EnvType.CLIENT)
public final class ZenDisguiseNetworking {
    public static void register() {
        // Register S->C codec
        PayloadTypeRegistry.playS2C().register(DisguisePayload.ID, DisguisePayload.CODEC);

        // The work runs inside execute, so DisguiseState only changes on the client thread, which
        // also reads it while rendering.
        ClientPlayNetworking.registerGlobalReceiver(DisguisePayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> {
                    // Any exception, such as IllegalArgumentException from UUID.fromString on
                    // malformed text or a bad mob id, is swallowed, so the packet is dropped and
                    // the state stays unchanged.
                    try {
                        // Actions compare case-insensitively, so "UNDISGUISE" counts; any other
                        // action string does nothing.
                        if ("undisguise".equalsIgnoreCase(payload.action())) {
                            DisguiseState.clear(UUID.fromString(payload.target()));
                        } else if ("disguise".equalsIgnoreCase(payload.action())) {
                            // mobId is parsed only for "disguise"; undisguise packets ignore it.
                            class_2960 id = class_2960.method_60654(payload.mobId());
                            DisguiseState.set(UUID.fromString(payload.target()), id);
                        }
                    } catch (Exception ignored) {
                    }
                })
        );
    }
}
