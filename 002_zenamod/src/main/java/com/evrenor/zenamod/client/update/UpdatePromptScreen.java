/*
 * A modal prompt announces a new version from an UpdateInfo, shows a scrollable bullet changelog,
 * and offers buttons for the download link. For an optional update, the middle button runs the
 * caller's callback, after first recording the version in UpdatePrefs if the checkbox is ticked.
 * For a forced update, that button is replaced by one that returns to the parent screen. Layout is
 * computed from the screen size in init and recomputed with the same formula in render. A resize
 * rebuilds the whole screen from the same three arguments.
 */
package com.evrenor.zenamod.client.update;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class UpdatePromptScreen extends class_437 {

    private static final int PANEL_W_DEFAULT = 420;
    private static final int PANEL_H_DEFAULT = 300;
    private static final int PAD = 12;

    private static final class_2960 ICON_TEX = class_2960.method_60655("zenamod", "icon.png");

    private final class_437 parent;
    private final Runnable onAcceptPlayAnyway; // appelé quand (mise à jour optionnelle) l’utilisateur clique "Jouer quand même"
    private final UpdateInfo info;

    // UI
    private ChangelogScroll changelog;
    private class_4286 dontRemindCheck;
    /**
     * The URL is computed once at construction and shared by the first and third buttons.
     */
    private String downloadUrl;

    /**
     * @param onAcceptPlayAnyway appelé uniquement si la mise à jour n’est PAS forcée et que l’utilisateur
     *                           choisit "Jouer quand même".
     */
    public UpdatePromptScreen(class_437 parent, UpdateInfo info, Runnable onAcceptPlayAnyway) {
        super(class_2561.method_43470("Evrenor Mod - Update"));
        this.parent = parent;
        this.info = info;
        this.onAcceptPlayAnyway = onAcceptPlayAnyway;
        this.downloadUrl = UpdateChecker.buildDownloadUrl(info);
    }

    @Override
    protected void method_25426() {
        // Taille panneau (auto, responsive)
        int panelW = Math.min(PANEL_W_DEFAULT, this.field_22789 - 24);
        int panelH = Math.min(PANEL_H_DEFAULT, this.field_22790 - 24);
        panelW = Math.max(panelW, 280);
        panelH = Math.max(panelH, 200);

        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // Préparer la liste de changelog en “puces”
        List<String> lines = (info.ZenaModchangelog == null || info.ZenaModchangelog.isEmpty())
                ? List.of("No changelog provided.")
                : info.ZenaModchangelog;
        List<class_2561> bulletLines = new ArrayList<>();
        // A null or empty changelog is replaced here, so bulletLines always has at least one
        // entry.
        for (String s : lines) bulletLines.add(class_2561.method_43470("• " + s));

        // Zone scrollable changelog
        int textAreaTop = panelY + PAD + 48;
        // This is the space between the 48px header and the 72px footer. For a panelH of 300 it is
        // 300 - 60 - 72 = 168, and it never goes below 64.
        int textAreaHeight = panelH - (PAD + 48) - 72; // titre + footer
        textAreaHeight = Math.max(textAreaHeight, 64);

        changelog = new ChangelogScroll(panelX + PAD, textAreaTop, panelW - PAD * 2, textAreaHeight, bulletLines);
        this.method_37063(changelog);

        // --- Boutons ---
        int btnW = (panelW - PAD * 3) / 3;
        int btnY = panelY + panelH - PAD - 20;

        class_4185 btnDownload = class_4185.method_46430(class_2561.method_43470("Mettre à jour"), b ->
                        class_156.method_668().method_670(downloadUrl))
                .method_46434(panelX + PAD, btnY, btnW, 20).method_46431();
        this.method_37063(btnDownload);

        if (!info.ZenaModforcedupdate) {
            class_4185 btnPlayAnyway = class_4185.method_46430(class_2561.method_43470("Jouer quand même"), b -> {
                        // The checkbox is read at click time. It is null when the update is forced
                        // or the version is unknown. An unticked box does not clear an earlier
                        // ignore.
                        if (dontRemindCheck != null && dontRemindCheck.method_20372() && info.ZenaModVersion != null) {
                            UpdatePrefs prefs = UpdatePrefs.load();
                            prefs.ignore(info.ZenaModVersion);
                        }
                        // The callback runs whether or not the version was recorded. This screen
                        // does not switch screens here itself.
                        onAcceptPlayAnyway.run();
                    })
                    .method_46434(panelX + PAD * 2 + btnW, btnY, btnW, 20).method_46431();
            this.method_37063(btnPlayAnyway);
        } else {
            // The switch back to parent is queued through the client's execute rather than done
            // inside the click handler.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Revenir"), b ->
                            this.field_22787.execute(() -> this.field_22787.method_1507(parent)))
                    .method_46434(panelX + PAD * 2 + btnW, btnY, btnW, 20).method_46431());
        }

        // The third slot sits at PAD * 3 + btnW * 2 and hands the same downloadUrl to the client's
        // field_1774 handler.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Copier le lien"), b ->
                        this.field_22787.field_1774.method_1455(downloadUrl))
                .method_46434(panelX + PAD * 3 + btnW * 2, btnY, btnW, 20).method_46431());

        // Case “Ne plus me rappeler pour cette version” (si optionnelle et version connue)
        if (!info.ZenaModforcedupdate && info.ZenaModVersion != null) {
            // Preferences are reloaded so the box starts ticked if this version was already
            // ignored.
            UpdatePrefs prefs = UpdatePrefs.load();
            boolean prechecked = prefs.isIgnored(info.ZenaModVersion);
            // The checkbox sits 22px above the button row, aligned with the first button.
            dontRemindCheck = class_4286.method_54787(class_2561.method_43470("Ne plus me rappeler pour " + info.ZenaModVersion), this.field_22793)
                    .method_54789(panelX + PAD, btnY - 22)
                    .method_54794(prechecked)
                    .method_54788();
            this.method_37063(dontRemindCheck);
        }

        // Bouton retour
        class_4185 back = class_4185.method_46430(class_2561.method_43470("Retour"), b ->
                        this.field_22787.execute(() -> this.field_22787.method_1507(parent)))
                .method_46434(panelX + panelW - PAD - 60, panelY + PAD, 60, 20).method_46431();
        // The back button sits 60px wide in the panel's top-right corner and appears in both
        // modes.
        this.method_37063(back);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Fond assombri
        ctx.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xE0000000);

        // Panneau
        int panelW = Math.min(PANEL_W_DEFAULT, this.field_22789 - 24);
        int panelH = Math.min(PANEL_H_DEFAULT, this.field_22790 - 24);
        panelW = Math.max(panelW, 280);
        panelH = Math.max(panelH, 200);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // The shadow is drawn first so the panel fill covers anything beneath it.
        drawPanelShadow(ctx, panelX, panelY, panelW, panelH);
        int bg = 0xF0151518;
        int border = 0xFF2A2D31;
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, bg);
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + 1, border);
        ctx.method_25294(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, border);
        ctx.method_25294(panelX, panelY, panelX + 1, panelY + panelH, border);
        ctx.method_25294(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, border);

        // Icône (simple image 32x32)
        try {
            // The 32x32 draw covers a 32x32 texture, so the whole image appears. The catch keeps a
            // missing texture from breaking the frame.
            ctx.method_25290(class_10799.field_56883, ICON_TEX, panelX + PAD, panelY + PAD, 0.0F, 0.0F, 32, 32, 32, 32);
        } catch (Exception ignored) {
            // si la texture manque, on ne plante pas
        }

        // Titre / sous-titre
        String title = "Evrenor Mod " + (info.ZenaModVersion != null ? info.ZenaModVersion + " " : "") + "disponible";
        ctx.method_51433(this.field_22793, title, panelX + PAD + 40, panelY + PAD + 4, 0xFFFFFF, true);

        String subtitle = info.ZenaModforcedupdate ? "Mise à jour requise" : "Mise à jour disponible";
        ctx.method_51433(this.field_22793, subtitle, panelX + PAD + 40, panelY + PAD + 18, 0x9EC6FF, false);

        // Intitulé changelog
        ctx.method_51433(this.field_22793, "Changelog", panelX + PAD, panelY + PAD + 40, 0xC0C0C0, false);

        // The superclass draws the widgets last, so the buttons and changelog sit on top of the
        // panel.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * This draws a 1px frame offset 2 to 3px outside the panel on each side. For example, the top
     * strip spans y - 3 to y - 2.
     */
    private void drawPanelShadow(class_332 ctx, int x, int y, int w, int h) {
        int shadow = 0x60000000;
        ctx.method_25294(x - 3, y - 3, x + w + 3, y - 2, shadow);
        ctx.method_25294(x - 3, y + h + 2, x + w + 3, y + h + 3, shadow);
        ctx.method_25294(x - 3, y - 2, x - 2, y + h + 2, shadow);
        ctx.method_25294(x + w + 2, y - 2, x + w + 3, y + h + 2, shadow);
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // Re-créer l’écran garde la logique de positionnement simple
        client.method_1507(new UpdatePromptScreen(this.parent, this.info, this.onAcceptPlayAnyway));
    }
}
