package com.evrenor.zenamod.client.boat;

import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

/**
 * Verrou du module bateau, calculé à partir de l'hôte du serveur courant.
 *
 * <p>Il s'ouvre lorsque l'hôte est le domaine autorisé ou l'un de ses
 * sous-domaines, ou un hôte local ({@code localhost}, {@code 127.0.0.1},
 * {@code ::1}). En environnement de développement, tout hôte est accepté.</p>
 */
public final class ZenaBoatGate {

    /**
     * Volatile so that a thread reading the flag sees the latest refresh or reset. It stays closed
     * until the first refresh.
     */
    private static volatile boolean allowed = false;

    private ZenaBoatGate() {
    }

    /** Recalcule l'autorisation à partir du serveur courant (appel à la connexion). */
    public static void refresh() {
        // Computed before logging, so the log always shows the state that was just stored.
        allowed = computeAllowed();

        Minecraft mc = Minecraft.getInstance();
        ServerData server = mc != null ? mc.getCurrentServer() : null;
        ZenaBoatUtils.LOG.info("Verrou Solmare : {} (hôte: {})", allowed ? "OUVERT" : "FERMÉ",
                server != null ? server.ip : "aucun");
    }

    /** Ferme le verrou (appel à la déconnexion). */
    public static void reset() {
        allowed = false;
    }

    public static boolean isAllowed() {
        return allowed;
    }

    private static boolean computeAllowed() {
        Minecraft mc = Minecraft.getInstance();
        // With no client instance or no current server, the module stays closed.
        if (mc == null) return false;

        ServerData server = mc.getCurrentServer();
        if (server == null || server.ip == null) return false;

        String host = server.ip.toLowerCase(Locale.ROOT).trim();

        // Retire un éventuel port (":25565"). Un IPv6 brut contient plusieurs
        // ":" et reste ainsi intact.
        int colon = host.lastIndexOf(':');
        // Strips a port only when there is exactly one colon past index 0. For example,
        // "a.b:25565" becomes "a.b", while "::1" is left as is.
        if (colon > 0 && host.indexOf(':') == colon) {
            host = host.substring(0, colon);
        }
        // Retire un point final absolu.
        if (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        // Retire les crochets d'une notation IPv6 standard.
        if (host.startsWith("[") && host.endsWith("]")) {
            // Runs after the port and trailing-dot steps, so only a bare "[...]" form loses its
            // brackets.
            host = host.substring(1, host.length() - 1);
        }

        // Matching on the "." suffix accepts subdomains but not look-alikes that merely end with
        // the same letters.
        if (host.equals("solmare.example") || host.endsWith(".solmare.example")) {
            return true;
        }

        // Hôtes locaux.
        if (host.equals("localhost") || host.equals("127.0.0.1") || host.equals("::1")) {
            return true;
        }

        // Any other host is accepted only in a development environment.
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }
}
