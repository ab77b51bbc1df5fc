/*
 * Finds the HTML pages for the web interface under the Fabric config directory, in the zenamod/ui
 * folder, and turns a bare page name into a path or a file: URL. Every lookup goes through
 * uiDir(), so the folder is created on demand the first time any method here runs. ensureDemo()
 * writes two built-in pages into that folder, demo and hud, and replaces whatever is there on
 * every call. Failures to create the folder or to write a page are logged and never thrown, so
 * callers carry on with a path that may not exist.
 */
package com.evrenor.zenamod.client.web;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Résolution des fichiers d'interface web ({@code config/zenamod/ui/<nom>.html}).
 */
public final class ZenaUi {

    /**
     * Shared by the folder creation and both demo writes; every failure in this class ends up here
     * as a warning instead of an exception.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Ui");

    /**
     * Only static helpers exist, so the class is never instantiated.
     */
    private ZenaUi() {}

    /**
     * Returns the UI folder, creating it and any missing parents first. Files.createDirectories
     * does nothing when the folder already exists, so calling this on every lookup is harmless. If
     * creation fails, the path is still returned, and the later read or write fails on its own.
     */
    public static Path uiDir() {
        // Resolved against the loader's config directory, for example <config>/zenamod/ui, so the
        // pages live next to the rest of the mod's configuration.
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("zenamod/ui");
        try {
            Files.createDirectories(dir);
        } catch (Exception e) {
            LOGGER.warn("Impossible de créer {}: {}", dir, e.getMessage());
        }
        return dir;
    }

    /**
     * Appends ".html" to the name as given, with no check on its content. For example, "demo"
     * resolves to <config>/zenamod/ui/demo.html. Because it goes through uiDir(), even a plain
     * path lookup can create the folder.
     */
    public static Path path(String name) {
        return uiDir().resolve(name + ".html");
    }

    public static boolean exists(String name) {
        // isRegularFile is false both for a missing file and for a directory that happens to be
        // named <name>.html, so only a real page counts.
        return Files.isRegularFile(path(name));
    }

    /** URL {@code file:} du fichier. */
    public static String fileUrl(String name) {
        // toUri gives an absolute file: URI, with characters such as spaces percent-encoded, which
        // a browser can load directly. ZenaWebBridge treats every file: page as trusted, so pages
        // opened through this URL get the full zena API.
        return path(name).toUri().toString();
    }

    /** Réécrit la vitrine de l'API zena (demo.html) puis la démo HUD (hud.html). */
    public static void ensureDemo() {
        // Files.writeString with no options creates the file or truncates it, so edits made by
        // hand to demo.html are lost each time this runs.
        Path demo = path("demo");
        try {
            Files.writeString(demo, DEMO);
        } catch (Exception e) {
            LOGGER.warn("Impossible d'écrire la démo: {}", e.getMessage());
        }
        // Runs even if the demo write above failed, because that failure is caught and only
        // logged.
        writeHudDemo();
    }

    /** Démo HUD (overlay persistant /zhud). */
    private static void writeHudDemo() {
        // Same overwrite behaviour as the demo page: hud.html is replaced in full on every call.
        try {
            Files.writeString(path("hud"), HUD_DEMO);
        } catch (Exception e) {
            LOGGER.warn("Impossible d'écrire la démo HUD: {}", e.getMessage());
        }
    }

    private static final String DEMO = """
<!doctype html>
<!-- ⚠ Fichier régénéré à chaque lancement du jeu (vitrine de l'API zena).
     Créez vos propres GUI dans ce dossier : config/zenamod/ui/<nom>.html → /zui <nom>
     API : zena.cmd('/cmd') zena.close() zena.send(data) zena.open(url) zena.reload()
           zena.get('player'|'client') → Promise ; zena.on/emit pour les pushs du jeu.
           zenaCtx = {player, uuid, version}. F5 recharge la page. -->
<html><head><meta charset="utf-8"><style>
  html,body{margin:0;height:100%;background:transparent;font-family:'Segoe UI',sans-serif;user-select:none}
  .wrap{height:100%;display:flex;align-items:center;justify-content:center;gap:18px}
  .panel{width:330px;background:rgba(11,13,18,.90);border:1px solid rgba(0,229,255,.35);
         border-radius:16px;padding:26px;box-shadow:0 8px 50px rgba(0,0,0,.5),0 0 40px rgba(0,229,255,.10);
         backdrop-filter:blur(4px);animation:pop .18s ease-out}
  @keyframes pop{from{transform:scale(.96);opacity:0}to{transform:scale(1);opacity:1}}
  h1{margin:0;font-size:21px;color:#fff}
  .sub{margin:2px 0 18px;color:#64748b;font-size:12px}
  .sub b{color:#00e5ff}
  button{display:block;width:100%;margin:8px 0;padding:12px;border:0;border-radius:9px;
         font-size:14px;cursor:pointer;background:#1e293b;color:#e2e8f0;transition:.15s;text-align:left}
  button:hover{background:#00e5ff;color:#06222a;transform:translateX(3px)}
  .close{background:transparent;border:1px solid #334155;color:#94a3b8;text-align:center}
  .close:hover{background:#2a1518;border-color:#e11d48;color:#fecdd3;transform:none}
  .stats{width:230px;background:rgba(11,13,18,.90);border:1px solid #1e293b;border-radius:16px;
         padding:20px;color:#cbd5e1;font-size:13px;animation:pop .22s ease-out}
  .stats h2{margin:0 0 12px;font-size:13px;color:#64748b;text-transform:uppercase;letter-spacing:1px}
  .row{display:flex;justify-content:space-between;margin:7px 0}
  .row span:last-child{color:#00e5ff;font-variant-numeric:tabular-nums}
  .bar{height:6px;border-radius:3px;background:#1e293b;overflow:hidden;margin-top:3px}
  .bar div{height:100%;background:linear-gradient(90deg,#e11d48,#f59e0b,#22c55e);transition:width .3s}
  .hint{margin-top:14px;color:#475569;font-size:11px;text-align:center}
</style></head><body>
<div class="wrap">
  <div class="panel">
    <h1>Menu Evrenor</h1>
    <p class="sub">Connecté : <b id="pseudo">…</b></p>
    <button onclick="zena.cmd('/spawn')">📍 Retour au spawn</button>
    <button onclick="zena.cmd('/maps')">🗺️ Liste des maps</button>
    <button onclick="zena.send('demo:hello')">📡 Ping serveur (canal zenaweb)</button>
    <button class="close" onclick="zena.close()">Fermer (Échap)</button>
    <div class="hint">F5 recharge — édite config/zenamod/ui/demo.html</div>
    <div class="hint" style="margin-top:8px">Test scheme zenaweb:// :
      <img src="zenaweb://assets/minecraft/textures/item/diamond.png"
           style="width:16px;height:16px;image-rendering:pixelated;vertical-align:-3px"
           onload="this.insertAdjacentText('afterend',' OK')"
           onerror="this.insertAdjacentText('afterend',' KO')">
    </div>
  </div>
  <div class="stats">
    <h2>Live — zena.get()</h2>
    <div class="row"><span>Vie</span><span id="hp">…</span></div>
    <div class="bar"><div id="hpbar" style="width:0%"></div></div>
    <div class="row"><span>Faim</span><span id="food">…</span></div>
    <div class="row"><span>Niveau</span><span id="xp">…</span></div>
    <div class="row"><span>Position</span><span id="pos">…</span></div>
    <div class="row"><span>FPS</span><span id="fps">…</span></div>
    <div class="row"><span>Ping</span><span id="ping">…</span></div>
  </div>
</div>
<script>
  const $ = id => document.getElementById(id);
  $('pseudo').textContent = (window.zenaCtx && zenaCtx.player) || '?';
  async function tick() {
    try {
      const p = await zena.get('player');
      if (p.name) {
        $('hp').textContent = Math.ceil(p.health) + ' / ' + p.maxHealth;
        $('hpbar').style.width = (100 * p.health / p.maxHealth) + '%';
        $('food').textContent = p.food + ' / 20';
        $('xp').textContent = p.xpLevel;
        $('pos').textContent = p.x + ' ' + p.y + ' ' + p.z;
      }
      const c = await zena.get('client');
      $('fps').textContent = c.fps;
      $('ping').textContent = (c.ping ?? '—') + ' ms';
    } catch (e) {}
  }
  tick(); setInterval(tick, 1000);
  zena.on('data', d => console.log('data du jeu:', d));
</script>
</body></html>
""";

    /**
     * The overlay page. It polls every 500 ms, fewer fields than the showcase, and plays the UI
     * click sound before each button action. It listens for 'hud' pushes and shows d.msg for 5000
     * ms. The {player} text is a fallback label and is replaced as soon as zenaCtx.player is
     * available.
     */
    private static final String HUD_DEMO = """
<!doctype html>
<!-- ⚠ Fichier régénéré à chaque lancement. HUD persistant : /zhud hud (retirer : /zhud off).
     Affiché PENDANT le jeu, aucune capture souris/clavier. -->
<html><head><meta charset="utf-8"><style>
  html,body{margin:0;height:100%;background:transparent;font-family:'Segoe UI',sans-serif;
            user-select:none;overflow:hidden}
  .widget{position:fixed;top:14px;right:14px;width:210px;padding:14px 16px;
          background:rgba(10,12,17,.78);border:1px solid rgba(0,229,255,.3);border-radius:13px;
          color:#cbd5e1;font-size:12.5px;backdrop-filter:blur(3px);
          box-shadow:0 4px 24px rgba(0,0,0,.45);animation:in .3s ease-out}
  @keyframes in{from{transform:translateX(30px);opacity:0}to{transform:none;opacity:1}}
  .head{display:flex;justify-content:space-between;align-items:center;margin-bottom:9px}
  .head b{color:#fff;font-size:13px}
  .head span{color:#00e5ff;font-size:10px;letter-spacing:1px}
  .row{display:flex;justify-content:space-between;margin:5px 0}
  .row span:last-child{color:#00e5ff;font-variant-numeric:tabular-nums}
  .bar{height:5px;border-radius:3px;background:#1e293b;overflow:hidden;margin:3px 0 7px}
  .bar div{height:100%;background:linear-gradient(90deg,#e11d48,#f59e0b,#22c55e);transition:width .3s}
  .msg{margin-top:8px;padding:7px 9px;border-radius:8px;background:rgba(0,229,255,.08);
       color:#7dd3fc;font-size:11px;display:none}
  .btns{display:flex;gap:6px;margin-top:10px}
  .btns button{flex:1;padding:7px;border:0;border-radius:7px;font-size:11px;cursor:pointer;
               background:#1e293b;color:#cbd5e1;transition:.15s}
  .btns button:hover{background:#00e5ff;color:#06222a}
  .hint{margin-top:7px;color:#475569;font-size:10px;text-align:center}
</style></head><body>
<div class="widget">
  <div class="head"><b>{player}</b><span>EVRENOR</span></div>
  <div class="row"><span>❤ Vie</span><span id="hp">…</span></div>
  <div class="bar"><div id="hpbar" style="width:0%"></div></div>
  <div class="row"><span>🍗 Faim</span><span id="food">…</span></div>
  <div class="row"><span>🖥 FPS</span><span id="fps">…</span></div>
  <div class="row"><span>📶 Ping</span><span id="ping">…</span></div>
  <div class="btns">
    <button onclick="zena.sound('minecraft:ui.button.click');zena.cmd('/spawn')">📍 Spawn</button>
    <button onclick="zena.sound('minecraft:ui.button.click');zena.close()">✕</button>
  </div>
  <div class="hint">Touche B = interagir avec le HUD</div>
  <div class="msg" id="msg"></div>
</div>
<script>
  const $ = id => document.getElementById(id);
  document.querySelector('.head b').textContent = (window.zenaCtx && zenaCtx.player) || '{player}';
  async function tick() {
    try {
      const p = await zena.get('player');
      if (p.name) {
        $('hp').textContent = Math.ceil(p.health) + '/' + p.maxHealth;
        $('hpbar').style.width = (100 * p.health / p.maxHealth) + '%';
        $('food').textContent = p.food + '/20';
      }
      const c = await zena.get('client');
      $('fps').textContent = c.fps;
      $('ping').textContent = (c.ping ?? '—') + ' ms';
    } catch (e) {}
  }
  tick(); setInterval(tick, 500);
  // Le serveur peut pousser un message : pushHud(player, "hud", {msg: "..."})
  zena.on('hud', d => {
    if (d && d.msg) { $('msg').textContent = d.msg; $('msg').style.display = 'block';
      setTimeout(() => $('msg').style.display = 'none', 5000); }
  });
</script>
</body></html>
""";
}
