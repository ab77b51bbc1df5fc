/*
 * Fetches a JSON version record over HTTP on a daemon thread, then shows a one-time chat notice
 * when the remote version is newer than the running one. checkAsync starts doCheck, which fills
 * latestVersion, forcedUpdate and changelog through parseResponse and sets checked in its finally
 * block, so tick stops waiting even when the fetch fails. tick must be called repeatedly: it does
 * nothing until both the check has ended and client.field_1724 is non-null, then makes a single
 * decision and sets notified. The join listener clears notified so that decision is made again
 * after each connection.
 */
package com.evrenor.zenamod.client.update;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateChecker {
	private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Update");
	private static final String UPDATE_URL = "https://modsite.example/files/spigotupdate.json";
	private static final Gson GSON = new Gson();

	private final String currentVersion;
	/**
	 * These volatile fields are written by the check thread and read by tick on the caller's
	 * thread; each keeps its initial value unless a parsed response contains its key.
	 */
	private volatile String latestVersion = null;
	private volatile List<String> changelog = null;
	private volatile boolean forcedUpdate = false;
	private volatile boolean checked = false;
	/**
	 * Only touched by tick and the join listener, not by the check thread.
	 */
	private boolean notified = false;

	public UpdateChecker(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public void checkAsync() {
		// Daemon, so a request still in flight does not hold the JVM open; the 5 s connect and 10
		// s request timeouts bound it anyway.
		Thread t = new Thread(this::doCheck, "ZenaMod-UpdateCheck");
		t.setDaemon(true);
		t.start();
	}

	public void registerJoinNotification() {
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			// checked stays true after the first check, so clearing this makes the next tick show
			// the notice again on every join while a newer version is known.
			notified = false;
		});
	}

	public void tick(class_310 client) {
		// Returning here without setting notified makes tick retry on the next call.
		if (notified || !checked) return;
		if (client.field_1724 == null) return;

		// A failed fetch, a non-200 reply or a missing version key all leave latestVersion null,
		// which ends the decision silently.
		if (latestVersion == null || latestVersion.equals(currentVersion)) {
			notified = true;
			return;
		}

		// Equal-looking but not identical strings, such as "1.2" against "1.2.0", reach here and
		// are judged not newer.
		if (!isNewer(latestVersion, currentVersion)) {
			notified = true;
			return;
		}

		notified = true;
		showNotification(client);
	}

	private void doCheck() {
		try {
			HttpClient httpClient = HttpClient.newBuilder()
					.connectTimeout(Duration.ofSeconds(5))
					.build();

			HttpRequest request = HttpRequest.newBuilder()
					.uri(URI.create(UPDATE_URL))
					.timeout(Duration.ofSeconds(10))
					.GET()
					.build();

			HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

			// Any status other than 200 only logs; the fields keep their defaults.
			if (response.statusCode() == 200) {
				parseResponse(response.body());
				LOGGER.info("Update check complete: current={}, latest={}", currentVersion, latestVersion);
			} else {
				LOGGER.warn("Update check failed: HTTP {}", response.statusCode());
			}
		} catch (Exception e) {
			LOGGER.warn("Update check failed: {}", e.getMessage());
		} finally {
			// Set even after an exception, otherwise tick would wait forever.
			checked = true;
		}
	}

	private void parseResponse(String json) {
		try {
			// Any parse or type error is caught below, but fields assigned before the failure keep
			// their new values.
			JsonObject obj = GSON.fromJson(json, JsonObject.class);

			if (obj.has("ZenaModVersion")) {
				latestVersion = obj.get("ZenaModVersion").getAsString();
			}
			if (obj.has("ZenaModforcedupdate")) {
				forcedUpdate = obj.get("ZenaModforcedupdate").getAsBoolean();
			}
			if (obj.has("ZenaModchangelog")) {
				// The list is stored in the field before it is filled, so a non-string entry
				// midway leaves the earlier entries in the published changelog.
				changelog = new ArrayList<>();
				JsonArray arr = obj.getAsJsonArray("ZenaModchangelog");
				for (int i = 0; i < arr.size(); i++) {
					changelog.add(arr.get(i).getAsString());
				}
			}
		} catch (Exception e) {
			LOGGER.warn("Failed to parse update JSON: {}", e.getMessage());
		}
	}

	private void showNotification(class_310 client) {
		// The notice is built as a blank line, a rule, the title, the "current → latest" line, the
		// optional changelog and forced-update sections, the download link, a rule and a final
		// blank line.
		client.field_1724.method_7353(class_2561.method_43470(""), false);

		client.field_1724.method_7353(class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
				.method_27692(class_124.field_1060), false);

		class_5250 title = class_2561.method_43470("  ZenaMod ")
				.method_27695(class_124.field_1060, class_124.field_1067);
		title.method_10852(class_2561.method_43470("— Mise à jour disponible !")
				.method_27692(class_124.field_1068));
		client.field_1724.method_7353(title, false);

		class_5250 versionLine = class_2561.method_43470("  ")
				.method_10852(class_2561.method_43470(currentVersion)
						.method_27695(class_124.field_1061, class_124.field_1055));
		versionLine.method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1080));
		versionLine.method_10852(class_2561.method_43470(latestVersion)
				.method_27695(class_124.field_1060, class_124.field_1067));
		client.field_1724.method_7353(versionLine, false);

		// The changelog block is skipped for a missing or empty array.
		if (changelog != null && !changelog.isEmpty()) {
			client.field_1724.method_7353(class_2561.method_43470(""), false);
			client.field_1724.method_7353(class_2561.method_43470("  Changelog :")
					.method_27692(class_124.field_1054), false);
			for (String entry : changelog) {
				class_5250 line = class_2561.method_43470("  • ").method_27692(class_124.field_1080);
				line.method_10852(class_2561.method_43470(entry).method_27692(class_124.field_1068));
				client.field_1724.method_7353(line, false);
			}
		}

		// The forced flag only adds a warning line; nothing else changes.
		if (forcedUpdate) {
			client.field_1724.method_7353(class_2561.method_43470(""), false);
			class_5250 warn = class_2561.method_43470("  ⚠ Mise à jour obligatoire")
					.method_27695(class_124.field_1061, class_124.field_1067);
			client.field_1724.method_7353(warn, false);
		}

		client.field_1724.method_7353(class_2561.method_43470(""), false);
		class_5250 link = class_2561.method_43470("  ▶ Télécharger")
				.method_27695(class_124.field_1060, class_124.field_1073);
		link.method_10862(class_2583.field_24360
				.method_10977(class_124.field_1060)
				.method_30938(true)
				.method_10958(new class_2558.class_10608(URI.create("https://modsite.example")))
				.method_10949(new class_2568.class_10613(
						class_2561.method_43470("Ouvrir modsite.example")
								.method_27692(class_124.field_1080))));
		client.field_1724.method_7353(link, false);

		client.field_1724.method_7353(class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
				.method_27692(class_124.field_1060), false);
		client.field_1724.method_7353(class_2561.method_43470(""), false);
	}

	/** The download page, the one the chat notice links to. */
	public static String buildDownloadUrl(UpdateInfo info) {
		return "https://modsite.example";
	}

	/**
	 * Compares the first three numeric parts in order. "1.10.0" against "1.9.3" gives 10 > 9, so
	 * true; identical numbers give false. If either string has a non-numeric part, the fallback
	 * treats any difference as newer, so "1.2.0-beta" against "1.1.0" returns true.
	 */
	private static boolean isNewer(String latest, String current) {
		try {
			int[] l = parseSemver(latest);
			int[] c = parseSemver(current);
			for (int i = 0; i < 3; i++) {
				if (l[i] > c[i]) return true;
				if (l[i] < c[i]) return false;
			}
			return false;
		} catch (Exception e) {
			return !latest.equals(current);
		}
	}

	private static int[] parseSemver(String version) {
		String[] parts = version.split("\\.");
		int[] result = new int[3];
		for (int i = 0; i < Math.min(parts.length, 3); i++) {
			result[i] = Integer.parseInt(parts[i]);
		}
		return result;
	}
}
