/*
 * Checks once, off the client thread, whether a newer mod version is published, and announces it
 * in chat. checkAsync starts a daemon thread running doCheck, which fetches a JSON document over
 * HTTP. parseResponse copies the document's version, forced-update flag and changelog into
 * volatile fields, and checked is set whatever the outcome. tick returns early until checked is
 * true and a player exists, then decides at most once, by comparing dotted numeric versions,
 * whether to print the notification block. resetNotified clears that once-only latch so a later
 * tick decides again from the stored result.
 */
package com.evrenor.zenamod.client.update;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evrenor.zenamod.compat.ZenCompat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Update");
    private static final String UPDATE_URL = "https://mods.example/files/spigotupdate.json";
    private static final Gson GSON = new Gson();

    private final String currentVersion;
    /**
     * Written by the check thread and read by tick on the client thread, hence volatile; stays
     * null when the request or parse fails or the key is absent.
     */
    private volatile String latestVersion = null;
    private volatile List<String> changelog = null;
    private volatile boolean forcedUpdate = false;
    /**
     * Set in doCheck's finally block after the other fields are written; because it is volatile, a
     * tick that reads true also sees those earlier writes.
     */
    private volatile boolean checked = false;
    /**
     * Once-only latch touched only by tick and resetNotified, never by the check thread, so it
     * needs no volatile.
     */
    private boolean notified = false;

    public UpdateChecker(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * Returns immediately; results reach tick only after the background thread sets checked.
     */
    public void checkAsync() {
        Thread t = new Thread(this::doCheck, "ZenaMod-UpdateCheck");
        // Daemon so an unfinished request never keeps the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Reset the notified flag so the next tick re-checks and re-notifies. */
    public void resetNotified() {
        // Does not fetch again: the next eligible tick re-evaluates the values already stored and
        // may print the notification a second time.
        this.notified = false;
    }

    public void tick(Minecraft client) {
        // Checking checked first guarantees the version fields are final before they are compared.
        if (notified || !checked) return;
        if (client.player == null) return;
        // An unknown or identical version ends the decision quietly; setting the latch stops every
        // later tick from repeating the comparison.
        if (latestVersion == null || latestVersion.equals(currentVersion)) { notified = true; return; }
        // Example: latest 1.10.0 against current 1.9.5 is newer, while 1.2.0 against 1.10.0 is
        // not, which a plain string comparison would get wrong.
        if (!isNewer(latestVersion, currentVersion)) { notified = true; return; }
        // The latch is set before printing, so an exception inside showNotification is not retried
        // on every tick.
        notified = true;
        showNotification(client);
    }

    private void doCheck() {
        try {
            // Connect and request timeouts bound how long the daemon thread can block on a slow or
            // unreachable host.
            HttpClient httpClient = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(5))
                    .build();

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(UPDATE_URL))
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();

            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

            // Only a 200 response is parsed; any other status leaves the fields at their previous
            // values.
            if (response.statusCode() == 200) {
                parseResponse(response.body());
                LOGGER.info("Update check complete: current={}, latest={}", currentVersion, latestVersion);
            } else {
                LOGGER.warn("Update check failed: HTTP {}", response.statusCode());
            }
        } catch (Exception e) {
            LOGGER.warn("Update check failed: {}", e.getMessage());
        } finally {
            // Runs on success and on every failure, so tick stops waiting even when no result
            // arrived; latestVersion then stays null and tick just sets the latch.
            checked = true;
        }
    }

    private void parseResponse(String json) {
        try {
            // Malformed JSON, a body of JSON null (giving a null object and a
            // NullPointerException) or a value of the wrong type lands in the catch below; fields
            // assigned before the throw keep their new values.
            JsonObject obj = GSON.fromJson(json, JsonObject.class);

            // Each key is optional; an absent key leaves that field unchanged.
            if (obj.has("ZenaModVersion"))
                latestVersion = obj.get("ZenaModVersion").getAsString();

            if (obj.has("ZenaModforcedupdate"))
                forcedUpdate = obj.get("ZenaModforcedupdate").getAsBoolean();

            if (obj.has("ZenaModchangelog")) {
                // A fresh list is built on each parse; every array element must be a string or the
                // whole parse stops at that entry.
                changelog = new ArrayList<>();
                JsonArray arr = obj.getAsJsonArray("ZenaModchangelog");
                for (int i = 0; i < arr.size(); i++)
                    changelog.add(arr.get(i).getAsString());
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to parse update JSON: {}", e.getMessage());
        }
    }

    /**
     * Prints a framed block of separate chat lines; the changelog and forced-update lines appear
     * only when the response supplied them.
     */
    private void showNotification(Minecraft client) {
        ZenCompat.chat(client).addClientSystemMessage(Component.literal(""));

        ZenCompat.chat(client).addClientSystemMessage(Component.literal(
                "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").withStyle(ChatFormatting.GREEN));

        MutableComponent title = Component.literal("  ZenaMod ")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD);
        title.append(Component.literal("— Mise à jour disponible !")
                .withStyle(ChatFormatting.WHITE));
        ZenCompat.chat(client).addClientSystemMessage(title);

        MutableComponent versionLine = Component.literal("  ")
                .append(Component.literal(currentVersion)
                        .withStyle(ChatFormatting.RED, ChatFormatting.STRIKETHROUGH));
        versionLine.append(Component.literal(" → ").withStyle(ChatFormatting.GRAY));
        versionLine.append(Component.literal(latestVersion)
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        ZenCompat.chat(client).addClientSystemMessage(versionLine);

        // Null when the key was missing and empty when the array was empty; both skip the
        // changelog header.
        if (changelog != null && !changelog.isEmpty()) {
            ZenCompat.chat(client).addClientSystemMessage(Component.literal(""));
            ZenCompat.chat(client).addClientSystemMessage(Component.literal("  Changelog :")
                    .withStyle(ChatFormatting.YELLOW));
            for (String entry : changelog) {
                ZenCompat.chat(client).addClientSystemMessage(Component.literal("  • ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(entry).withStyle(ChatFormatting.WHITE)));
            }
        }

        if (forcedUpdate) {
            ZenCompat.chat(client).addClientSystemMessage(Component.literal(""));
            ZenCompat.chat(client).addClientSystemMessage(Component.literal(
                    "  ⚠ Mise à jour obligatoire")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        ZenCompat.chat(client).addClientSystemMessage(Component.literal(""));

        MutableComponent link = Component.literal("  ▶ Télécharger")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.UNDERLINE);
        // setStyle replaces the style applied by withStyle above, so colour and underline are
        // restated here alongside the click and hover events.
        link.setStyle(Style.EMPTY
                .withColor(ChatFormatting.GREEN)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create("https://modrinth.com/mod/example-qol#download")))
                .withHoverEvent(new HoverEvent.ShowText(
                        Component.literal("Ouvrir mods.example").withStyle(ChatFormatting.GRAY))));
        ZenCompat.chat(client).addClientSystemMessage(link);

        ZenCompat.chat(client).addClientSystemMessage(Component.literal(
                "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").withStyle(ChatFormatting.GREEN));
        ZenCompat.chat(client).addClientSystemMessage(Component.literal(""));
    }

    /**
     * Compares three numeric components left to right; the first differing component decides, and
     * all-equal components mean not newer.
     */
    private static boolean isNewer(String latest, String current) {
        try {
            int[] latestParts = parseSemver(latest);
            int[] currentParts = parseSemver(current);
            for (int i = 0; i < 3; i++) {
                if (latestParts[i] > currentParts[i]) return true;
                if (latestParts[i] < currentParts[i]) return false;
            }
            return false;
        } catch (Exception e) {
            // Reached when a component is not a plain integer; any textual difference then counts
            // as newer, so 1.2.3-beta against 1.2.3 returns true.
            return !latest.equals(current);
        }
    }

    private static int[] parseSemver(String version) {
        String[] parts = version.split("\\.");
        int[] result = new int[3];
        for (int i = 0; i < Math.min(parts.length, 3); i++)
            result[i] = Integer.parseInt(parts[i]);
        return result;
    }
}
