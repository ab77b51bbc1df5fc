/*
 * Keeps the client's boat settings state: the active context, the built-in default context, stored
 * contexts keyed by id, per-vehicle entity contexts, and two settings that live outside any
 * context. Packet handlers reach it through the static instance and change the active context
 * through setActiveContext, which always runs the context's switchTo. getContext picks the context
 * that applies to a given vehicle. applyImpulse bypasses contexts and pushes the player's boat
 * directly.
 */
package com.evrenor.zenamod.client.boat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * État du module bateau (protocole OpenBoatUtils v22) : contexte actif, contexte par défaut,
 * contextes stockés (par identifiant) et contextes d'entité (par UUID), plus les réglages
 * hors contexte (interpolation en 10 pas, reset au chargement d'un monde).
 *
 * <p>Contexte actif {@code null} : le module est éteint (état de départ).</p>
 */
public class ZenaBoatUtils {
    public static final Logger LOG = LoggerFactory.getLogger("ZenaMod/Boat");

    /** Instance courante, créée par {@link ZenaBoatNetworking#init()}. */
    public static ZenaBoatUtils instance;

    /** Contexte {@code openboatutils:default}. */
    private final MutableContext defaultContext = new MutableContext();
    /**
     * Null means the module is off. It becomes non-null through a Switch packet, or through the
     * first settings packet via getActiveOrDefault.
     */
    private MutableContext activeContext = null;
    /** Contextes stockés, par identifiant complet ({@code namespace:path}). */
    private final Map<String, StoredContext> storedContexts = new HashMap<>();
    /**
     * Entity contexts are keyed by vehicle UUID and take precedence over the active context in
     * getContext.
     */
    private final Map<UUID, EntityContext> entityContexts = new HashMap<>();

    // Réglages hors contexte.
    private boolean tenStepInterpolation = false;
    private boolean resetOnWorldLoad = true;

    public ZenaBoatUtils() {
        // Each construction overwrites the static instance, and packet handlers read it without
        // checks. An instance must therefore exist before any packet is handled.
        instance = this;
    }

    // --- Contexte actif ---

    public MutableContext getActiveContext() { return activeContext; }

    public MutableContext getDefaultContext() { return defaultContext; }

    /** Active {@code ctx} ({@code null} = module éteint) ; le contexte par défaut repart de VANILLA. */
    public void setActiveContext(MutableContext ctx) {
        activeContext = ctx;
        // switchTo runs on every activation, so activating the default context again wipes its
        // previous settings back to VANILLA.
        if (ctx != null) ctx.switchTo();
    }

    /** Contexte actif ; active le contexte par défaut s'il n'y en a aucun (tout paquet de réglage). */
    public MutableContext getActiveOrDefault() {
        // Settings packets go through here. The first one received while the module is off turns
        // it on with a freshly reset default context before its change is applied.
        if (activeContext == null) setActiveContext(defaultContext);
        return activeContext;
    }

    /** Paquet Reset : retour à vanilla ; dans le contexte par défaut, éteint le module. */
    public void resetActiveContext() {
        // When the default context is active, the module is simply turned off; the next
        // getActiveOrDefault reloads VANILLA into it. Any other context stays active, with its
        // settings replaced by VANILLA.
        if (activeContext == null || activeContext == defaultContext) {
            setActiveContext(null);
        } else {
            activeContext.applyFrom(MutableContext.VANILLA);
        }
    }

    /**
     * Contexte qui s'applique au véhicule {@code vehicle} : son contexte d'entité s'il en a un,
     * sinon le contexte actif (peut être {@code null}).
     */
    public ISettingContext getContext(UUID vehicle) {
        // A null UUID skips the lookup. With no entity context and the module off, the result is
        // null, so callers must handle null.
        EntityContext ctx = vehicle != null ? entityContexts.get(vehicle) : null;
        return ctx != null ? ctx : activeContext;
    }

    // --- Contextes stockés et d'entité ---

    public StoredContext getStoredContext(String id) { return storedContexts.get(id); }

    /** Contexte stocké {@code namespace:path}, créé (vanilla) s'il n'existe pas. */
    public StoredContext getOrCreateStoredContext(String namespace, String path) {
        // The key is namespace + ":" + path, the same string form the context packet builds for
        // Switch and Drop lookups. A new context is created only when the key is absent.
        return storedContexts.computeIfAbsent(namespace + ":" + path,
                k -> new StoredContext(Identifier.fromNamespaceAndPath(namespace, path)));
    }

    /** Supprime un contexte stocké ; s'il était actif, le contexte actif devient {@code null}. */
    public void dropStoredContext(String id) {
        StoredContext removed = storedContexts.remove(id);
        // This is an identity check: dropping a stored context that is not active leaves the
        // active context untouched.
        if (removed != null && removed == activeContext) setActiveContext(null);
    }

    public EntityContext getEntityContext(UUID id) { return entityContexts.get(id); }

    public EntityContext getOrCreateEntityContext(UUID id) {
        return entityContexts.computeIfAbsent(id, EntityContext::new);
    }

    /** Oublie tous les contextes stockés et d'entité (le contexte actif stocké devient {@code null}). */
    public void dropAllContextStores() {
        // The active context is cleared before the maps, so it never refers to a context that no
        // store holds any more. The default context survives.
        if (activeContext instanceof StoredContext || activeContext instanceof EntityContext) {
            setActiveContext(null);
        }
        storedContexts.clear();
        entityContexts.clear();
    }

    /** Remet tout à l'état de départ : réglages hors contexte, contexte par défaut, aucun contexte actif. */
    public void resetAll() {
        tenStepInterpolation = false;
        resetOnWorldLoad = true;
        // The default context is reset explicitly, not only deactivated, so it already holds
        // vanilla values before any later activation.
        defaultContext.applyFrom(MutableContext.VANILLA);
        setActiveContext(null);
    }

    // --- Réglages hors contexte ---

    public boolean getTenStepInterpolation() { return tenStepInterpolation; }
    public void setTenStepInterpolation(boolean v) { tenStepInterpolation = v; }

    public boolean getResetOnWorldLoad() { return resetOnWorldLoad; }
    public void setResetOnWorldLoad(boolean v) { resetOnWorldLoad = v; }

    /**
     * Impulsion ponctuelle (paquets 42/43) ajoutée à la vitesse du bateau du joueur.
     * En relatif, axes du bateau : z vers l'avant, x vers la gauche, y vers le haut
     * (convention d'Entity.getInputVector).
     */
    public void applyImpulse(double x, double y, double z, boolean relative) {
        Minecraft mc = Minecraft.getInstance();
        // Does nothing unless the local player exists and is riding a boat.
        if (mc == null || mc.player == null || !(mc.player.getVehicle() instanceof AbstractBoat boat)) return;
        if (relative) {
            // A relative push is rotated by the boat's yaw into world axes. For example, yaw 90
            // gives sin 1 and cos 0, so a forward push of z=1 becomes wx=-1, wz=0.
            double yaw = Math.toRadians(boat.getYRot());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            double wx = x * cos - z * sin;
            double wz = z * cos + x * sin;
            x = wx;
            z = wz;
        }
        boat.setDeltaMovement(boat.getDeltaMovement().add(x, y, z));
    }
}
