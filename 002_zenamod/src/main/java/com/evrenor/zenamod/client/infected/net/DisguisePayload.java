/*
 * Defines the client-side payload for disguise messages: three strings carrying an action, a
 * target UUID in text form and a mob id in text form. The codec pairs each record accessor with a
 * field codec and rebuilds the record with the constructor, so the fields go on the wire in the
 * order action, target, mobId. ZenDisguiseNetworking registers ID and CODEC and interprets the
 * strings.
 */
package com.evrenor.zenamod.client.infected.net;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** (action: disguise|undisguise, target: UUID, mobId: "minecraft:sheep"). */
@Environment(EnvType.CLIENT)
public record DisguisePayload(String action, String target, String mobId) implements class_8710 {
    /**
     * Channel identifier built from namespace "zombiedis" and path "disguise"; the sender must use
     * the same pair for packets to decode as this type.
     */
    public static final class_8710.class_9154<DisguisePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("zombiedis", "disguise"));
    public static final class_9139<class_9129, DisguisePayload> CODEC =
            class_9139.method_56436(
                    class_9135.field_48554, DisguisePayload::action,
                    class_9135.field_48554, DisguisePayload::target,
                    class_9135.field_48554, DisguisePayload::mobId,
                    DisguisePayload::new
            );
    /**
     * Returning ID here lets the networking layer match this payload to CODEC and the registered
     * receiver.
     */
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
