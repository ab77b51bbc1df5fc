package com.evrenor.zenamod.client.web;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Domain allowlist for the ZenaWeb API bridge ({@code cmd}, {@code server.*},
 * {@code get}, …). The embedded browser can load any page, so those APIs are
 * gated to URLs whose host is allow-listed.
 *
 * Backed by {@code config/zenamod/web-allowlist.txt} (one domain per line,
 * subdomains included, lines starting with {@code #} ignored). If the file is
 * missing it is created with a commented template.
 */
public final class ZenaAllowlist {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Web");

    /**
     * Filled once under the ensureLoaded lock and iterated without locking by isAllowed.
     */
    private static final Set<String> domains = new CopyOnWriteArraySet<>();
    private static volatile boolean loaded = false;

    private ZenaAllowlist() {}

    /** True if {@code url}'s host is an allow-listed domain (exact or subdomain). */
    public static boolean isAllowed(String url) {
        ensureLoaded();
        // An empty list denies everything, which includes a freshly created template or an
        // unreadable file.
        if (domains.isEmpty()) return false;
        try {
            String host = URI.create(url).getHost();
            // URLs without a host, such as about: or file: forms, are always denied.
            if (host == null) return false;
            host = host.toLowerCase();
            for (String d : domains) {
                // The leading dot means "a.mods.example" matches "mods.example" but
                // "badmods.example" does not.
                if (host.equals(d) || host.endsWith("." + d)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static synchronized void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a failed read is not retried. The file is read at most once per
        // run.
        loaded = true;
        try {
            Path file = FabricLoader.getInstance().getConfigDir()
                    .resolve("zenamod/web-allowlist.txt");
            Files.createDirectories(file.getParent());
            if (!Files.exists(file)) {
                Files.writeString(file,
                        "# Domaines autorisés à utiliser l'API zena (cmd/server/get…) depuis une page http(s).\n"
                        + "# Un domaine par ligne (sous-domaines inclus). Exemple :\n"
                        + "# mods.example\n");
                // The template holds only comment lines, so the list stays empty until the file is
                // edited.
                return;
            }
            List<String> lines = Files.readAllLines(file);
            for (String line : lines) {
                // Lowercased to match the lowercased host in isAllowed.
                String domain = line.trim().toLowerCase();
                if (domain.isEmpty() || domain.startsWith("#")) continue;
                domains.add(domain);
            }
            if (!domains.isEmpty()) LOGGER.info("Allowlist web: {}", domains);
        } catch (Exception e) {
            LOGGER.warn("Allowlist illisible: {}", e.getMessage());
        }
    }
}
