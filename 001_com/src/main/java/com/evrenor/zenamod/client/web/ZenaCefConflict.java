package com.evrenor.zenamod.client.web;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.cef.CefApp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Détection d'un navigateur Chromium (CEF) TIERS déjà présent dans la JVM : deux
 * CEF dans un même process = crash ou écran noir. Si un conflit est trouvé,
 * ZenaMod n'initialise pas son propre navigateur.
 * <p>
 * Couches vérifiées dans l'ordre (marqueurs par défaut dans {@link #DEFAULT_MARKERS},
 * complétés par {@code config/zenamod/cef-conflicts.txt}, créé au premier lancement —
 * voir ce fichier pour la syntaxe côté joueur) :
 * <ol>
 *   <li>a. mods Fabric connus embarquant leur propre CEF ;</li>
 *   <li>b. indices launchers : classes signature testées sans les initialiser,
 *   propriétés système posées par le launcher, agents JVM
 *   {@code -javaagent}/{@code -agentpath} ;</li>
 *   <li>d. provenance de la classe {@code org.cef.CefApp} (ni notre jar, ni jcefmaven) ;</li>
 *   <li>c. {@code org.cef.CefApp} déjà démarré alors que ZenaMod ne l'a pas créé
 *   ({@code ZenaCef.ownsCefApp()}).</li>
 * </ol>
 */
public final class ZenaCefConflict {

	private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Web");

	/**
	 * MOD markers are checked in layer (a); CLASS, PROP and AGENT markers are checked in layer
	 * (b).
	 */
	private enum Kind { MOD, CLASS, PROP, AGENT }

	/**
	 * Records compare by kind and value, so a config line that repeats a built-in marker collapses
	 * into it in the LinkedHashSet.
	 */
	private record Marker(Kind kind, String value) {}

	/**
	 * Marqueurs intégrés au mod : toujours actifs, même s'ils sont retirés du
	 * fichier de config (voir {@link #ensureConfigFile}).
	 */
	private static final List<Marker> DEFAULT_MARKERS = List.of(
			// --- (a) mods Fabric connus pour embarquer leur propre navigateur Chromium ---
			new Marker(Kind.MOD, "mcef"),
			new Marker(Kind.MOD, "cinemamod"),
			new Marker(Kind.MOD, "webdisplays"),
			new Marker(Kind.MOD, "jcef"),
			new Marker(Kind.MOD, "ccef"),
			// --- (b) launchers Feather et Dawn (namespace net.digitalingot) ---
			new Marker(Kind.MOD, "feather-loader"),
			new Marker(Kind.MOD, "feather"),
			new Marker(Kind.MOD, "fcef"),
			new Marker(Kind.MOD, "net_digitalingot_agent-api"),
			new Marker(Kind.CLASS, "net.digitalingot.loader.chain.ChainEntrypoint"),
			new Marker(Kind.CLASS, "net.digitalingot.feather.launch.tweaker.FeatherTweaker"),
			new Marker(Kind.CLASS, "net.digitalingot.fcef.CefApp"),
			// Propriétés système posées par le launcher Dawn
			new Marker(Kind.PROP, "dawn.ipc.enabled"),
			new Marker(Kind.PROP, "dawn.assetpath"),
			new Marker(Kind.PROP, "dawn.launch.uuid"),
			// Agents JVM (-javaagent:/-agentpath:)
			new Marker(Kind.AGENT, "feather"),
			new Marker(Kind.AGENT, "dawn"));

	/**
	 * Built lazily on the first markers() call and never rebuilt, so edits to the file only apply
	 * at the next launch. Two first calls racing may both read the file, but both publish an
	 * equivalent immutable list.
	 */
	private static volatile List<Marker> markers;

	private ZenaCefConflict() {
	}

	/** Crée le fichier de config si besoin, puis signale à ZenaCef tout conflit détecté. */
	public static void detectAtStartup() {
		// The file is written before check() so the first markers() read already finds it.
		ensureConfigFile();
		String reason = check();
		if (reason != null) ZenaCef.markConflict(reason);
	}

	/** Refait toutes les vérifications ; renvoie la raison du conflit ou {@code null}. */
	static String lateCheck() {
		return check();
	}

	/** Couches a, b, d puis c ; la première qui trouve un conflit donne la raison. */
	private static String check() {
		// The first layer that reports wins. A loaded marker mod is therefore reported as a mod
		// even when a launcher property is also set, and layer (c) only runs when (a), (b) and (d)
		// found nothing.
		String reason = checkKnownMods();
		if (reason == null) reason = checkLaunchers();
		if (reason == null) reason = checkClassProvenance();
		if (reason == null) reason = checkForeignCefApp();
		return reason;
	}

	private static String checkKnownMods() {
		for (Marker m : markers()) {
			if (m.kind() != Kind.MOD) continue;
			if (FabricLoader.getInstance().isModLoaded(m.value())) {
				LOGGER.warn("Conflit CEF (couche a — mods connus) : le mod '{}' embarque déjà un navigateur Chromium. ZenaWeb désactivé, menus classiques servis par le serveur.", m.value());
				// For example "fcef" gives "launcher Feather/Dawn détecté", while "mcef" gives
				// null and falls back to "mod 'mcef'".
				String label = launcherLabel(m.value());
				return label != null ? label : "mod '" + m.value() + "'";
			}
		}
		return null;
	}

	/**
	 * Couche (b) : classes signature, propriétés système et agents JVM trahissant
	 * un launcher qui injecte son propre navigateur.
	 */
	private static String checkLaunchers() {
		// The JVM arguments are read at most once per check, at the first AGENT marker, and reused
		// for the others.
		List<String> agentFiles = null;
		for (Marker m : markers()) {
			switch (m.kind()) {
				case PROP -> {
					boolean present = false;
					// A failing getProperty (for example a SecurityException) counts as absent.
					try { present = System.getProperty(m.value()) != null; } catch (Throwable ignored) {}
					if (present) {
						LOGGER.warn("Conflit CEF (couche b — launcher) : la propriété système '{}' est définie — un launcher injecte son propre navigateur Chromium. ZenaWeb désactivé, menus classiques servis par le serveur.", m.value());
						String label = launcherLabel(m.value());
						return label != null ? label : "propriété '" + m.value() + "'";
					}
				}
				case CLASS -> {
					if (classPresent(m.value())) {
						LOGGER.warn("Conflit CEF (couche b — launcher) : la classe signature '{}' est présente dans la JVM — un launcher injecte son propre navigateur Chromium. ZenaWeb désactivé, menus classiques servis par le serveur.", m.value());
						String label = launcherLabel(m.value());
						return label != null ? label : "classe '" + m.value() + "' présente";
					}
				}
				case AGENT -> {
					if (agentFiles == null) agentFiles = agentFileNames();
					for (String file : agentFiles) {
						// Both sides are lowercase: agentFileNames lowercases the file names, and
						// parseLine lowercases agent values. Matching is by substring.
						if (file.contains(m.value())) {
							LOGGER.warn("Conflit CEF (couche b — launcher) : agent JVM '{}' (-javaagent/-agentpath, marqueur '{}') — un launcher injecte son propre navigateur Chromium. ZenaWeb désactivé, menus classiques servis par le serveur.", file, m.value());
							String label = launcherLabel(m.value());
							return label != null ? label : "agent JVM '" + file + "'";
						}
					}
				}
				case MOD -> {} // traité dans checkKnownMods
			}
		}
		return null;
	}

	/** Libellé lisible d'un launcher à partir du marqueur qui l'a déclenché (ou
	 * {@code null} si le marqueur ne désigne pas un launcher connu). */
	private static String launcherLabel(String markerValue) {
		// "dawn" is tested before "feather", so a value containing both gets the Dawn label. For
		// example "net.digitalingot.feather.launch.tweaker.FeatherTweaker" gives the Feather
		// label, and "net.digitalingot.loader.chain.ChainEntrypoint" gives Feather/Dawn.
		String m = markerValue.toLowerCase(Locale.ROOT);
		if (m.contains("dawn")) return "launcher Dawn détecté";
		if (m.contains("feather")) return "launcher Feather détecté";
		if (m.contains("digitalingot") || m.contains("fcef")) return "launcher Feather/Dawn détecté";
		return null;
	}

	private static boolean classPresent(String fqcn) {
		try {
			// initialize=false: the class is only looked up, so its static initializers never run.
			Class.forName(fqcn, false, ZenaCefConflict.class.getClassLoader());
			return true;
		} catch (Throwable t) { // LinkageError/ClassFormatError aussi, pas seulement CNFE
			return false;
		}
	}

	/** Noms de fichier des agents JVM (-javaagent/-agentpath) de la JVM courante,
	 * en minuscules. */
	private static List<String> agentFileNames() {
		List<String> out = new ArrayList<>();
		try {
			// Example: "-javaagent:/home/u/feather/Agent.JAR=debug" becomes "agent.jar". The
			// "feather" folder does not match, because only the file name is kept.
			for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
				String a = arg.toLowerCase(Locale.ROOT);
				String spec;
				if (a.startsWith("-javaagent:")) spec = a.substring("-javaagent:".length());
				else if (a.startsWith("-agentpath:")) spec = a.substring("-agentpath:".length());
				else continue;
				// Agent options after '=' are dropped so they cannot match a marker.
				int eq = spec.indexOf('=');
				if (eq >= 0) spec = spec.substring(0, eq);
				// nom de fichier, jamais le chemin COMPLET : sinon un dossier
				// utilisateur contenant un marqueur déclencherait un faux positif.
				int cut = Math.max(spec.lastIndexOf('/'), spec.lastIndexOf('\\'));
				String file = (cut >= 0 ? spec.substring(cut + 1) : spec).trim();
				if (!file.isEmpty()) out.add(file);
			}
		} catch (Throwable t) {
			// ne jamais crasher au boot — une lecture ratée = juste pas de couche agent
			LOGGER.warn("Lecture des arguments JVM impossible ({}) — couche launcher/agents ignorée.", t.toString());
		}
		return out;
	}

	private static List<Marker> markers() {
		List<Marker> m = markers;
		if (m != null) return m;
		Set<Marker> merged = new LinkedHashSet<>(DEFAULT_MARKERS);
		try {
			Path file = configFile();
			if (Files.isRegularFile(file)) {
				for (String line : Files.readAllLines(file)) {
					// '#' starts a comment anywhere on the line, so a marker value can never
					// contain '#'.
					int hash = line.indexOf('#');
					if (hash >= 0) line = line.substring(0, hash);
					line = line.trim();
					if (line.isEmpty()) continue;
					Marker parsed = parseLine(line);
					if (parsed != null) merged.add(parsed); // valeur vide : ligne ignorée
				}
			}
		} catch (Exception e) {
			// Ne jamais crasher le boot pour un fichier de config : on loggue et on continue.
			LOGGER.warn("Lecture de {} impossible ({}) — marqueurs par défaut utilisés.", configFile(), e.getMessage());
		}
		// copie immuable : le fichier n'est lu qu'une fois par session
		m = List.copyOf(merged);
		markers = m;
		return m;
	}

	/**
	 * The prefix is matched case-insensitively. Mod and agent values are lowercased, while class
	 * and prop values keep their case because class names and property keys are case-sensitive. A
	 * line with no known prefix, even "foo:bar", becomes a bare mod id.
	 */
	private static Marker parseLine(String line) {
		String lower = line.toLowerCase(Locale.ROOT);
		Kind kind; String value;
		if (lower.startsWith("mod:")) { kind = Kind.MOD; value = lower.substring("mod:".length()).trim(); }
		else if (lower.startsWith("class:")) { kind = Kind.CLASS; value = line.substring("class:".length()).trim(); }
		else if (lower.startsWith("prop:")) { kind = Kind.PROP; value = line.substring("prop:".length()).trim(); }
		else if (lower.startsWith("agent:")) { kind = Kind.AGENT; value = lower.substring("agent:".length()).trim(); }
		else { kind = Kind.MOD; value = lower; } // ancien format = un mod-id nu
		// A prefix with nothing after it (for example "class:") yields no marker.
		return value.isEmpty() ? null : new Marker(kind, value);
	}

	private static Path configFile() {
		return FabricLoader.getInstance().getConfigDir().resolve("zenamod/cef-conflicts.txt");
	}

	/** Crée le fichier commenté seulement s'il n'existe pas (ne jamais écraser les
	 * réglages du joueur). */
	private static void ensureConfigFile() {
		Path file = configFile();
		// Any existing path, even a directory, is left alone. markers() then skips it because it
		// is not a regular file.
		if (Files.exists(file)) return;
		try {
			Files.createDirectories(file.getParent());
			// This text only documents the defaults. Removing these lines changes nothing, because
			// DEFAULT_MARKERS is always merged in.
			Files.writeString(file, """
					# Détection d'un navigateur Chromium (CEF) TIERS — mods ET launchers.
					# Deux CEF dans la même JVM = crash ou écran noir : si un marqueur ci-dessous
					# correspond, ZenaMod n'initialise PAS son navigateur intégré. Les interfaces
					# web sont alors remplacées par les menus classiques du serveur ; toutes les
					# autres fonctionnalités du mod restent actives.
					#
					# Syntaxe (un marqueur par ligne, # = commentaire) :
					#   monmod           mod-id Fabric (équivalent à mod:monmod — ancien format)
					#   mod:<id>         mod Fabric chargé (ex. mod:mcef)
					#   class:<fqcn>     classe présente dans la JVM, testée sans l'initialiser
					#                    (ex. class:net.digitalingot.loader.chain.ChainEntrypoint)
					#   prop:<nom>       propriété système définie (ex. prop:mon.launcher.actif)
					#   agent:<texte>    sous-chaîne du NOM DE FICHIER (jamais le chemin complet,
					#                    pour ne pas matcher un dossier utilisateur) d'un agent
					#                    -javaagent/-agentpath de la JVM (ex. agent:feather)
					#
					# Vous pouvez ajouter un marqueur problématique ici sans attendre une mise à
					# jour de ZenaMod. Les marqueurs par défaut ci-dessous restent actifs même si
					# vous les retirez du fichier (ils sont intégrés au mod).

					# Mods connus pour embarquer leur propre navigateur (JCEF/MCEF) :
					mcef
					cinemamod
					webdisplays
					jcef
					ccef

					# Launchers qui injectent leur propre Chromium dans la JVM : Feather Client
					# et Dawn (ex-Feather, même base technique). Mod-ids déclarés quand le
					# launcher bundle son propre Fabric (fcef = son module CEF ;
					# net_digitalingot_agent-api = jar niché du mod "dawn" — l'id "dawn" nu
					# n'est PAS listé car c'est aussi celui de la lib légitime « Dawn API »),
					# classes signature du namespace net.digitalingot, propriétés système
					# posées par le launcher Dawn (vérifiées sur un crash réel), agents JVM.
					mod:feather-loader
					mod:feather
					mod:fcef
					mod:net_digitalingot_agent-api
					class:net.digitalingot.loader.chain.ChainEntrypoint
					class:net.digitalingot.feather.launch.tweaker.FeatherTweaker
					class:net.digitalingot.fcef.CefApp
					prop:dawn.ipc.enabled
					prop:dawn.assetpath
					prop:dawn.launch.uuid
					agent:feather
					agent:dawn
					""");
		} catch (Exception e) {
			// Failure only loses the commented template; detection still uses the built-in
			// markers.
			LOGGER.warn("Impossible de créer {} : {}", file, e.getMessage());
		}
	}

	/**
	 * Couche (d) : la classe {@code org.cef.CefApp} servie doit venir de jcefmaven
	 * ou de notre propre jar (chemin contenant "jcef", "evrenor" ou "zenamod") ;
	 * sinon un tiers a remplacé les classes CEF.
	 */
	private static String checkClassProvenance() {
		try {
			// If no code location is available, there is nothing to judge, and the layer reports
			// no conflict.
			ProtectionDomain pd = CefApp.class.getProtectionDomain();
			CodeSource cs = pd == null ? null : pd.getCodeSource();
			URL loc = cs == null ? null : cs.getLocation();
			if (loc == null) return null;
			// Backslashes are normalized and the location lowercased, then matched by substring.
			// Any location containing "jcef", "evrenor" or "zenamod" anywhere passes.
			String s = loc.toString().replace('\\', '/').toLowerCase(Locale.ROOT);
			if (s.contains("jcef") || s.contains("evrenor") || s.contains("zenamod")) return null;
			LOGGER.warn("Conflit CEF (couche d — provenance) : org.cef.CefApp est chargée depuis {} (ni notre jar, ni jcefmaven) — un tiers a shadowé les classes CEF. ZenaWeb désactivé.", loc);
			return "classes CEF remplacées par un autre jar";
		} catch (Throwable t) {
			LOGGER.warn("Vérification de provenance CEF impossible : {}", t.toString());
			return null;
		}
	}

	/** Couche (c) : CefApp déjà démarré (ou en cours) alors que ZenaMod ne l'a pas créé. */
	private static String checkForeignCefApp() {
		try {
			// A CefApp that ZenaMod created itself is never a conflict.
			if (ZenaCef.ownsCefApp()) return null;
			CefApp.CefAppState st = CefApp.getState();
			// Only NEW, INITIALIZING and INITIALIZED count as a foreign CEF that is running or
			// starting; every other state reports nothing.
			if (st != CefApp.CefAppState.NEW && st != CefApp.CefAppState.INITIALIZING
					&& st != CefApp.CefAppState.INITIALIZED) return null;
			LOGGER.warn("Conflit CEF (couche c — CefApp) : org.cef.CefApp est déjà en état {} alors que ZenaMod ne l'a pas créé — un tiers a démarré Chromium. ZenaWeb désactivé.", st);
			return "un autre navigateur a déjà démarré Chromium";
		} catch (Throwable t) {
			LOGGER.warn("Vérification de l'état CefApp impossible : {}", t.toString());
			return null;
		}
	}
}
