/*
 * Decodes settings-channel packets in two phases: read consumes one packet's bytes and returns an
 * Op closure, and only afterwards is that Op applied. handlePacket applies with a null target,
 * meaning the active context. readBody and applyAll let the context channel apply the same ops to
 * a stored or entity context. Composite packets (33) and transaction envelopes nest through read
 * with a depth counter. applyMode holds the preset modes shared by packets 8, 18, 24 and 25.
 */
package com.evrenor.zenamod.client.boat.net;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.evrenor.zenamod.client.boat.CollisionMode;
import com.evrenor.zenamod.client.boat.MutableContext;
import com.evrenor.zenamod.client.boat.PerBlockSettingType;
import com.evrenor.zenamod.client.boat.ZenaBoatNetworking;
import com.evrenor.zenamod.client.boat.ZenaBoatUtils;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Paquets S2C du canal {@code openboatutils:settings} (protocole v22 : ids 0 à 47, plus
 * l'enveloppe de transaction 32767).
 *
 * <p>Chaque paquet est d'abord lu en entier, puis appliqué : un paquet tronqué, un id inconnu
 * ou un composé dont un paquet interne est illisible n'applique rien. Les réglages vont au
 * contexte actif (le contexte par défaut est activé s'il n'y en a aucun) ; les paquets hors
 * contexte (15, 29, 38, 42, 43) n'activent rien.</p>
 */
public final class ClientboundSettingsPacket {
    /** Id de l'enveloppe de transaction (et de sa réponse C2S). */
    public static final int TRANSACTION = 32767;
    /** Profondeur maximale d'imbrication (composés, enveloppes). */
    private static final int MAX_DEPTH = 16;

    /**
     * These keys are used by applyMode: air friction for the BA modes, and the slime entry removed
     * by the broken-slime modes.
     */
    private static final String AIR = "minecraft:air";
    private static final String SLIME = "minecraft:slime_block";

    private ClientboundSettingsPacket() {
    }

    /** Un paquet lu, à appliquer à {@code target} ({@code null} = le contexte actif). */
    @FunctionalInterface
    public interface Op {
        void apply(MutableContext target);
    }

    /** Lit un paquet complet et l'applique au contexte actif. */
    public static void handlePacket(FriendlyByteBuf buf) {
        try {
            Op op = read(buf, 0);
            // With a null target, each op resolves the active context itself at apply time. If a
            // reset op turns the module off, a later op in the same composite turns it back on
            // through getActiveOrDefault.
            op.apply(null);
        } catch (RuntimeException e) {
            ZenaBoatUtils.LOG.warn("Paquet boatutils/settings ignoré : {}", e.toString());
        }
    }

    /** Corps de transaction : int n, puis n paquets complets. */
    public static List<Op> readBody(FriendlyByteBuf buf, int depth) {
        // count is a signed int. The bound rejects negatives and counts the remaining bytes could
        // not hold; for example, 10 readable bytes allow at most 5 packets. It also caps the list
        // allocation.
        int count = buf.readInt();
        // Chaque paquet fait au moins 2 octets (son id).
        if (count < 0 || count > buf.readableBytes() / 2) {
            throw new IllegalArgumentException("nombre de paquets invalide : " + count);
        }
        List<Op> ops = new ArrayList<>(count);
        // The whole body is read before any of it is applied.
        for (int i = 0; i < count; i++) ops.add(read(buf, depth + 1));
        return ops;
    }

    public static void applyAll(List<Op> ops, MutableContext target) {
        // Ops run in wire order against the same target, so a later op overwrites an earlier one
        // for the same field.
        for (Op op : ops) op.apply(target);
    }

    /** Réponse C2S à une transaction : short 32767, int id. */
    public static byte[] transactionResponse(int transactionId) {
        // Six bytes: the 2-byte short 32767, then the 4-byte id, in ByteBuffer's default
        // big-endian order.
        return ByteBuffer.allocate(6).putShort((short) TRANSACTION).putInt(transactionId).array();
    }

    /** Lit un paquet complet (id short puis ses champs) sans rien appliquer. */
    public static Op read(FriendlyByteBuf buf, int depth) {
        if (depth > MAX_DEPTH) throw new IllegalArgumentException("imbrication trop profonde");
        int id = buf.readShort();
        return switch (id) {
            // With an explicit target, reset restores VANILLA in that context. Without one, it
            // defers to resetActiveContext, which turns the module off when the default context is
            // active.
            case 0 -> t -> {
                if (t != null) t.applyFrom(MutableContext.VANILLA);
                else ZenaBoatUtils.instance.resetActiveContext();
            };
            case 1 -> { float v = buf.readFloat(); yield t -> ctx(t).setStepHeight(v); }
            case 2 -> { float v = buf.readFloat(); yield t -> ctx(t).setDefaultSlipperiness(v); }
            case 3 -> {
                float v = buf.readFloat();
                List<String> blocks = readIds(buf);
                // One friction value is applied to every listed block; an empty list changes
                // nothing.
                yield t -> { MutableContext c = ctx(t); for (String b : blocks) c.setBlockSlipperiness(b, v); };
            }
            case 4 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setFallDamage(v); }
            case 5 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setWaterElevation(v); }
            case 6 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setAirControl(v); }
            case 7 -> { float v = buf.readFloat(); yield t -> ctx(t).setJumpForce(v); }
            // The mode is read as a signed short and checked only at apply time, where applyMode
            // logs unknown values.
            case 8 -> { int mode = buf.readShort(); yield t -> applyMode(ctx(t), mode); }
            case 9 -> { double v = buf.readDouble(); yield t -> ctx(t).setGravity(v); }
            case 10 -> { float v = buf.readFloat(); yield t -> ctx(t).setYawAcceleration(v); }
            case 11 -> { float v = buf.readFloat(); yield t -> ctx(t).setForwardAcceleration(v); }
            case 12 -> { float v = buf.readFloat(); yield t -> ctx(t).setBackwardAcceleration(v); }
            case 13 -> { float v = buf.readFloat(); yield t -> ctx(t).setTurningForwardAcceleration(v); }
            case 14 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setAllowAccelStacking(v); }
            // Packets 15, 29, 38, 42 and 43 ignore the target, so inside a stored or entity body
            // they still act on global state.
            case 15 -> t -> ZenaBoatNetworking.sendVersionPacket();
            case 16 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setUnderwaterControl(v); }
            case 17 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setSurfaceWaterControl(v); }
            case 18 -> {
                int mode = buf.readShort();
                // Set-mode resets the context to VANILLA before applying one mode, whereas packet
                // 8 layers the mode over the current settings.
                yield t -> { MutableContext c = ctx(t); c.applyFrom(MutableContext.VANILLA); applyMode(c, mode); };
            }
            case 19 -> { int v = buf.readInt(); yield t -> ctx(t).setCoyoteTime(v); }
            case 20 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setWaterJumping(v); }
            case 21 -> { float v = buf.readFloat(); yield t -> ctx(t).setSwimForce(v); }
            case 22 -> {
                List<String> blocks = readIds(buf);
                yield t -> { MutableContext c = ctx(t); for (String b : blocks) c.clearBlockSlipperiness(b); };
            }
            case 23 -> t -> ctx(t).clearAllBlockSlipperiness();
            case 24 -> {
                int[] modes = readModes(buf);
                yield t -> { MutableContext c = ctx(t); for (int m : modes) applyMode(c, m); };
            }
            case 25 -> {
                int[] modes = readModes(buf);
                yield t -> {
                    MutableContext c = ctx(t);
                    c.applyFrom(MutableContext.VANILLA);
                    for (int m : modes) applyMode(c, m);
                };
            }
            case 26 -> {
                int setting = buf.readShort();
                float v = buf.readFloat();
                List<String> blocks = readIds(buf);
                PerBlockSettingType type = PerBlockSettingType.byId(setting);
                yield t -> {
                    MutableContext c = ctx(t);
                    // An unknown type is still fully read, and the context is resolved before this
                    // check. With a null target, that can activate the default context before the
                    // warning is logged.
                    if (type == null) {
                        ZenaBoatUtils.LOG.warn("Réglage par bloc inconnu : {}", setting);
                        return;
                    }
                    for (String b : blocks) c.setPerBlockSetting(type, b, v);
                };
            }
            case 27 -> {
                int mode = buf.readShort();
                yield t -> {
                    MutableContext c = ctx(t);
                    CollisionMode[] modes = CollisionMode.values();
                    // The short is used as a CollisionMode ordinal; values outside the enum are
                    // logged and leave the mode unchanged.
                    if (mode >= 0 && mode < modes.length) c.setCollisionMode(modes[mode]);
                    else ZenaBoatUtils.LOG.warn("Mode de collision inconnu : {}", mode);
                };
            }
            case 28 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setAirStepping(v); }
            case 29 -> { boolean v = buf.readBoolean(); yield t -> ZenaBoatUtils.instance.setTenStepInterpolation(v); }
            case 30 -> {
                // Octet non signé, plafonné à 50 ; 0 = désactivé.
                int v = Math.min(buf.readByte() & 0xFF, 50);
                yield t -> ctx(t).setCollisionResolution(v);
            }
            case 31 -> {
                List<String> types = readIds(buf);
                yield t -> { MutableContext c = ctx(t); for (String e : types) c.addToCollisionFilter(e); };
            }
            case 32 -> t -> ctx(t).clearCollisionFilter();
            // The composite passes its own target through, so nested ops hit the same context, and
            // its body counts toward MAX_DEPTH.
            case 33 -> { List<Op> ops = readBody(buf, depth); yield t -> applyAll(ops, t); }
            case 34 -> { float v = buf.readFloat(); yield t -> ctx(t).setWalltapMultiplier(v); }
            case 35 -> { int v = buf.readInt(); yield t -> ctx(t).setJumps(v); }
            case 36 -> { float v = buf.readFloat(); yield t -> ctx(t).setScale(v); }
            case 37 -> { float v = buf.readFloat(); yield t -> ctx(t).setStepUpSlipperiness(v); }
            case 38 -> { boolean v = buf.readBoolean(); yield t -> ZenaBoatUtils.instance.setResetOnWorldLoad(v); }
            case 39 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setFixDoubleWaterElevation(v); }
            case 40 -> { float v = buf.readFloat(); yield t -> ctx(t).setLateralSlipperiness(v); }
            case 41 -> { float v = buf.readFloat(); yield t -> ctx(t).setBrakeSlipperiness(v); }
            case 42, 43 -> {
                double x = buf.readDouble();
                double y = buf.readDouble();
                double z = buf.readDouble();
                // Packets 42 and 43 share one layout; only 43 is rotated by the boat's yaw.
                boolean relative = id == 43;
                yield t -> ZenaBoatUtils.instance.applyImpulse(x, y, z, relative);
            }
            case 44 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setMultiStepping(v); }
            case 45 -> { float v = buf.readFloat(); yield t -> ctx(t).setMaxSpeed(v); }
            case 46 -> { float v = buf.readFloat(); yield t -> ctx(t).setMaxSpeedResistance(v); }
            case 47 -> { boolean v = buf.readBoolean(); yield t -> ctx(t).setHoneyCompatibility(v); }
            case TRANSACTION -> {
                int transactionId = buf.readInt();
                // The envelope wraps exactly one packet, read one level deeper. Its response goes
                // out after the inner op has been applied.
                Op inner = read(buf, depth + 1);
                yield t -> {
                    inner.apply(t);
                    ZenaBoatNetworking.sendSettingsC2S(transactionResponse(transactionId));
                };
            }
            // Throwing here discards the whole outer packet, including any enclosing composite or
            // envelope.
            default -> throw new IllegalArgumentException("id de paquet inconnu : " + id);
        };
    }

    /** Contexte visé : {@code target}, sinon le contexte actif (le défaut est activé au besoin). */
    private static MutableContext ctx(MutableContext target) {
        // The default context is activated here, at apply time rather than read time, so a packet
        // that fails to parse never turns the module on.
        return target != null ? target : ZenaBoatUtils.instance.getActiveOrDefault();
    }

    /** Série de modes : short n, puis n shorts. */
    private static int[] readModes(FriendlyByteBuf buf) {
        // count is a signed short, and each mode takes 2 bytes; for example, 6 readable bytes
        // allow at most 3 modes.
        int count = buf.readShort();
        if (count < 0 || count > buf.readableBytes() / 2) {
            throw new IllegalArgumentException("nombre de modes invalide : " + count);
        }
        int[] modes = new int[count];
        for (int i = 0; i < count; i++) modes[i] = buf.readShort();
        return modes;
    }

    /** Liste d'identifiants : une chaîne, ids séparés par des virgules ; sans namespace = minecraft. */
    static List<String> readIds(FriendlyByteBuf buf) {
        String raw = buf.readUtf();
        List<String> ids = new ArrayList<>();
        // Parts are split on commas, then trimmed, and blank ones are skipped. For example, " ice,
        // ,foo:bar" gives [minecraft:ice, foo:bar].
        for (String part : raw.split(",")) {
            String id = part.trim();
            if (id.isEmpty()) continue;
            // Only the presence of a colon is checked here.
            ids.add(id.indexOf(':') >= 0 ? id : "minecraft:" + id);
        }
        return ids;
    }

    /**
     * Applique un mode (paquets 8, 18, 24, 25) par-dessus les réglages courants. Les modes 0 à 7
     * (BROKEN_SLIME_*) sont les copies de 8 à 15 où le slime garde la friction par défaut.
     */
    static void applyMode(MutableContext c, int mode) {
        boolean brokenSlime = mode >= 0 && mode <= 7;
        // Modes 0 to 7 are shifted onto 8 to 15. For example, mode 5 becomes 13 (PARKOUR_BLUE)
        // with slip 0.989, and the slime entry is removed afterwards.
        int m = brokenSlime ? mode + 8 : mode;
        // The blue variants 9, 12, 13 and 15 use 0.989 and the others 0.98, the same values
        // MutableContext gives blue ice and ice.
        float slip = (m == 9 || m == 12 || m == 13 || m == 15) ? 0.989F : 0.98F;
        switch (m) {
            // Each case sets only the fields it lists and leaves the rest as they are. Packets 18
            // and 25 reset to VANILLA first, so their result does not depend on earlier settings.
            case 8, 9 -> { // RALLY, RALLY_BLUE
                c.setDefaultSlipperiness(slip);
                c.setFallDamage(false);
                c.setAirControl(true);
                c.setStepHeight(1.25F);
            }
            case 10, 12 -> { // BA_NOFD, BA_BLUE_NOFD
                c.setFallDamage(false);
                c.setAirControl(true);
                c.setBlockSlipperiness(AIR, slip);
                c.setStepHeight(1.25F);
                c.setWaterElevation(true);
            }
            case 11, 13 -> { // PARKOUR, PARKOUR_BLUE
                c.setFallDamage(false);
                c.setAirControl(true);
                c.setJumpForce(0.36F);
                c.setStepHeight(0.5F);
                c.setDefaultSlipperiness(slip);
            }
            case 14, 15 -> { // BA, BA_BLUE
                c.setAirControl(true);
                c.setBlockSlipperiness(AIR, slip);
                c.setStepHeight(1.25F);
                c.setWaterElevation(true);
            }
            default -> {
                ZenaBoatUtils.LOG.warn("Mode inconnu : {}", mode);
                // Returning here also skips the slime removal, so an unknown mode changes nothing.
                return;
            }
        }
        // Removing the slime entry makes slime blocks use the default slipperiness, which RALLY
        // and PARKOUR may have just changed.
        if (brokenSlime) c.clearBlockSlipperiness(SLIME);
    }
}
