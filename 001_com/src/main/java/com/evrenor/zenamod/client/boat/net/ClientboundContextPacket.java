/*
 * Decodes context-channel packets into a Runnable, and runs it only after the whole packet,
 * including any nested settings body, has been read. A truncated or invalid packet therefore
 * changes nothing. read recurses for the transaction envelope and hands Store and Entity bodies to
 * ClientboundSettingsPacket, whose ops then target that context instead of the active one. Both
 * nesting paths share a depth counter capped by MAX_DEPTH.
 */
package com.evrenor.zenamod.client.boat.net;

import java.util.List;
import java.util.UUID;

import com.evrenor.zenamod.client.boat.EntityContext;
import com.evrenor.zenamod.client.boat.MutableContext;
import com.evrenor.zenamod.client.boat.StoredContext;
import com.evrenor.zenamod.client.boat.ZenaBoatNetworking;
import com.evrenor.zenamod.client.boat.ZenaBoatUtils;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Paquets S2C du canal {@code openboatutils:context} :
 * 0 Reset, 1 Switch (id), 2 Drop (id), 3 Store (id, corps), 4 Entity (UUID, corps),
 * plus l'enveloppe de transaction 32767. Le corps est celui du paquet de réglages 33
 * (int n, puis n paquets de réglages complets).
 *
 * <p>Le namespace {@code openboatutils} est réservé : seul {@code openboatutils:default}
 * peut y être activé ; on n'y stocke ni ne supprime rien.</p>
 */
public final class ClientboundContextPacket {
    private static final String RESERVED_NAMESPACE = "openboatutils";
    private static final int MAX_DEPTH = 16;

    private ClientboundContextPacket() {
    }

    /** Lit un paquet complet puis l'applique ; un paquet illisible n'applique rien. */
    public static void handlePacket(FriendlyByteBuf buf) {
        try {
            // A RuntimeException while reading or running is logged and the packet dropped. Ops
            // already applied before a failure during run stay applied.
            read(buf, 0).run();
        } catch (RuntimeException e) {
            ZenaBoatUtils.LOG.warn("Paquet boatutils/context ignoré : {}", e.toString());
        }
    }

    private static Runnable read(FriendlyByteBuf buf, int depth) {
        if (depth > MAX_DEPTH) throw new IllegalArgumentException("imbrication trop profonde");
        // The id is read as a signed short, so the transaction id 32767 is the largest id this
        // channel can carry.
        int id = buf.readShort();
        ZenaBoatUtils boat = ZenaBoatUtils.instance;
        return switch (id) {
            // Reset here always turns the module off. Settings packet 0 differs: it keeps a
            // non-default context active.
            case 0 -> () -> boat.setActiveContext(null);
            case 1 -> {
                String[] ident = readIdentifier(buf);
                yield () -> {
                    // In the reserved namespace only openboatutils:default can be switched to. It
                    // maps to the built-in default context, which is reset to VANILLA on
                    // activation.
                    if (RESERVED_NAMESPACE.equals(ident[0])) {
                        if ("default".equals(ident[1])) boat.setActiveContext(boat.getDefaultContext());
                        else ZenaBoatUtils.LOG.warn("Contexte réservé : {}:{}", ident[0], ident[1]);
                        return;
                    }
                    StoredContext stored = boat.getStoredContext(ident[0] + ":" + ident[1]);
                    // An unknown id is logged and the active context is left unchanged.
                    if (stored != null) boat.setActiveContext(stored);
                    else ZenaBoatUtils.LOG.warn("Contexte inconnu : {}:{}", ident[0], ident[1]);
                };
            }
            case 2 -> {
                String[] ident = readIdentifier(buf);
                // Dropping an unknown id does nothing; dropping the active context turns the
                // module off.
                yield () -> boat.dropStoredContext(ident[0] + ":" + ident[1]);
            }
            case 3 -> {
                String[] ident = readIdentifier(buf);
                // readBody reads each inner packet at depth plus one, so nesting here counts
                // toward the same depth limit.
                List<ClientboundSettingsPacket.Op> body = ClientboundSettingsPacket.readBody(buf, depth);
                yield () -> {
                    if (RESERVED_NAMESPACE.equals(ident[0])) {
                        ZenaBoatUtils.LOG.warn("Contexte réservé : {}:{}", ident[0], ident[1]);
                        return;
                    }
                    // Écrase : le contexte repart de VANILLA puis reçoit le corps.
                    MutableContext ctx = boat.getOrCreateStoredContext(ident[0], ident[1]);
                    ctx.applyFrom(MutableContext.VANILLA);
                    ClientboundSettingsPacket.applyAll(body, ctx);
                };
            }
            case 4 -> {
                // The UUID arrives as a UTF string. A malformed one makes UUID.fromString throw,
                // and handlePacket logs it.
                UUID uuid = UUID.fromString(buf.readUtf());
                List<ClientboundSettingsPacket.Op> body = ClientboundSettingsPacket.readBody(buf, depth);
                yield () -> {
                    // Unlike Store, the entity context is not reset first, so the body is layered
                    // over whatever the vehicle already had.
                    EntityContext ctx = boat.getOrCreateEntityContext(uuid);
                    ClientboundSettingsPacket.applyAll(body, ctx);
                };
            }
            case ClientboundSettingsPacket.TRANSACTION -> {
                int transactionId = buf.readInt();
                Runnable inner = read(buf, depth + 1);
                yield () -> {
                    // The response is sent only after the inner packet has been applied.
                    inner.run();
                    ZenaBoatNetworking.sendContextC2S(ClientboundSettingsPacket.transactionResponse(transactionId));
                };
            }
            default -> throw new IllegalArgumentException("id de paquet contexte inconnu : " + id);
        };
    }

    /**
     * Identifiant {@code namespace:path} (namespace {@code minecraft} s'il manque), contrôlé avec
     * les caractères permis par Minecraft. Rend {namespace, path}.
     */
    private static String[] readIdentifier(FriendlyByteBuf buf) {
        String raw = buf.readUtf();
        int colon = raw.indexOf(':');
        // With no colon, the whole string is the path: "race" gives {"minecraft","race"}. Only the
        // first colon splits, so "a:b:c" has path "b:c", which the path pattern then rejects.
        String namespace = colon >= 0 ? raw.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? raw.substring(colon + 1) : raw;
        if (namespace.isEmpty() || path.isEmpty()
                || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("identifiant de contexte invalide : " + raw);
        }
        return new String[] {namespace, path};
    }
}
