/*
 * Builds the mod's settings page. method_25426 fills a ConfigList, set between a 38-pixel header
 * and a 36-pixel footer, with an ON/OFF toggle for each feature from the client's feature manager,
 * a button that opens InterfaceEditScreen, and a label and text field for the Auto GG message. The
 * toggles and the text field write straight into the shared ZenaConfig from their callbacks, so
 * method_25419 only has to save it and return to the parent screen. method_25394 paints a dark
 * backdrop, calls super, then writes the two title lines in the header.
 */
package com.evrenor.zenamod.client.config;

import com.evrenor.zenamod.client.ZenamodClient;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.feature.compass.CompassOverlay;
import com.evrenor.zenamod.client.feature.compass.CompassRenderer;
import com.evrenor.zenamod.client.feature.hud.HudOverlay;
import com.evrenor.zenamod.client.feature.hud.HudRenderer;

import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;

public class ConfigScreen extends class_437 {

    private static final int COLOR_TITLE    = 0x6AB8C6;
    private static final int COLOR_SUBTITLE = 0x94A3B8;
    private static final int COLOR_LABEL    = 0xCCCCCC;

    /**
     * The list's height is the screen height minus both bands, and it starts at y = HEADER_HEIGHT;
     * a 240-pixel-tall screen gives 240 - 38 - 36 = 166 pixels of list.
     */
    private static final int HEADER_HEIGHT = 38;
    private static final int FOOTER_HEIGHT = 36;
    /**
     * A 20-pixel control in a 26-pixel row gets (26 - 20) / 2 = 3 pixels above it.
     */
    private static final int ITEM_HEIGHT   = 26;
    /**
     * Labels and the scrollbar position are derived from this width, so they line up with the
     * controls.
     */
    private static final int BUTTON_W      = 200;

    private final class_437  parent;
    private final ZenaConfig config;

    /**
     * Not static, so its entries can read the enclosing screen's current width and font each time
     * they are drawn.
     */
    private class ConfigList extends class_4265<ConfigList.Entry> {

        public ConfigList(class_310 client, int width, int height, int y) {
            super(client, width, height, y, ITEM_HEIGHT);
        }

        public void addWidgetEntry(class_339 widget) {
            method_25321(new WidgetEntry(widget));
        }

        public void addLabelEntry(String text) {
            method_25321(new LabelEntry(text));
        }

        // Barre de défilement placée juste à droite des boutons
        @Override
        protected int method_65507() {
            // On a 400-pixel-wide screen this is 200 + 100 + 8 = 308, eight pixels right of the
            // controls' right edge at 300.
            return ConfigScreen.this.field_22789 / 2 + BUTTON_W / 2 + 8;
        }

        @Nullable
        @Override
        public class_364 method_25399() {
            return super.method_25336();
        }

        // ── Entry widget (bouton / toggle) ─────────────────────────────
        private abstract class Entry extends class_4265.class_4266<Entry> {}

        /**
         * Controls are created at 0,0 and get their real position only here, recomputed every time
         * the row is drawn.
         */
        private class WidgetEntry extends Entry {
            private final class_339 widget;

            WidgetEntry(class_339 widget) {
                this.widget = widget;
            }

            @Override
            public void method_25343(class_332 ctx, int index, int y, int x, int entryWidth, int entryHeight,
                               int mouseX, int mouseY, boolean hovered, float delta) {
                // The x argument is not used: the control is centred on the screen's midline, so a
                // 200-wide control on a 400-wide screen gets x = 200 - 100 = 100.
                widget.method_46421(ConfigScreen.this.field_22789 / 2 - widget.method_25368() / 2);
                widget.method_46419(y + (entryHeight - widget.method_25364()) / 2);
                widget.method_25394(ctx, mouseX, mouseY, delta);
            }

            @Override public List<? extends class_364>  method_25396() { return List.of(widget); }
            @Override public List<? extends class_6379> method_37025() { return List.of(widget); }
        }

        // ── Entry label de section ──────────────────────────────────────
        private class LabelEntry extends Entry {
            private final String text;

            LabelEntry(String text) {
                this.text = text;
            }

            @Override
            public void method_25343(class_332 ctx, int index, int y, int x, int entryWidth, int entryHeight,
                               int mouseX, int mouseY, boolean hovered, float delta) {
                // Left edge of the controls, so the label starts flush with them: 400 / 2 - 200 /
                // 2 = 100 on a 400-wide screen.
                int lx = ConfigScreen.this.field_22789 / 2 - BUTTON_W / 2;
                // The text is treated as 8 pixels tall, so in a 26-pixel row it is drawn at y + 9.
                ctx.method_25303(ConfigScreen.this.field_22793, text,
                        lx, y + (entryHeight - 8) / 2, COLOR_LABEL);
            }

            /**
             * A label row exposes no control to the list.
             */
            @Override public List<? extends class_364>  method_25396() { return Collections.emptyList(); }
            @Override public List<? extends class_6379> method_37025() { return Collections.emptyList(); }
        }
    }

    public ConfigScreen(class_437 parent, ZenaConfig config) {
        super(class_2561.method_43470("ZenaMod Configuration"));
        this.parent = parent;
        this.config = config;
    }

    @Override
    protected void method_25426() {
        int centerX = field_22789 / 2;

        ConfigList list = new ConfigList(
                field_22787,
                field_22789,
                field_22790 - HEADER_HEIGHT - FOOTER_HEIGHT,
                HEADER_HEIGHT
        );
        method_37063(list);

        // Toggles des fonctionnalités
        for (Feature feature : ZenamodClient.getInstance().getFeatureManager().getFeatures()) {
            String id   = feature.getId();
            String name = feature.getDisplayName();

            // ZenaConfig reports unknown IDs as enabled and drops writes to them, so such a
            // feature's toggle starts ON and its changes are not kept.
            boolean enabled = config.isFeatureEnabled(id);
            // Each click runs setFeatureEnabled with the new value; for compass_overlay that also
            // sends the state through ModQoLNetworking.
            var toggle = class_5676.method_32607(class_2561.method_43470("ON"), class_2561.method_43470("OFF"))
                    .method_32619(enabled)
                    .method_32617(0, 0, BUTTON_W, 20,
                            class_2561.method_43470(name),
                            (button, value) -> config.setFeatureEnabled(id, value));

            list.addWidgetEntry(toggle);
        }

        // Bouton editeur visuel d'interfaces
        list.addWidgetEntry(class_4185.method_46430(
                class_2561.method_43470("Modifier les interfaces"),
                b -> {
                    // The renderers are found by scanning the features on each click; if either
                    // the HUD or the compass overlay is absent, the click opens nothing.
                    ZenamodClient inst = ZenamodClient.getInstance();
                    HudRenderer    hudR     = null;
                    CompassRenderer compassR = null;
                    for (Feature f : inst.getFeatureManager().getFeatures()) {
                        if (f instanceof HudOverlay ho)          hudR     = ho.getRenderer();
                        if (f instanceof CompassOverlay co)      compassR = co.getRenderer();
                    }
                    if (hudR != null && compassR != null) {
                        // This screen is passed as parent, so leaving the editor saves and comes
                        // back here.
                        field_22787.method_1507(new InterfaceEditScreen(this, config, inst.getGameState(), hudR, compassR));
                    }
                }).method_46434(0, 0, BUTTON_W, 20).method_46431());

        // Section Auto GG
        list.addLabelEntry("Message Auto GG:");

        var ggField = new class_342(field_22793, 0, 0, BUTTON_W, 20, class_2561.method_43470("Message Auto GG"));
        // Caps the message at 50 characters, before the saved one is set so it is not cut to the
        // default 32.
        ggField.method_1880(50);
        ggField.method_1852(config.getAutoGGMessage());
        // Every edit goes to the config at once; it reaches disk only when a screen saves on
        // close.
        ggField.method_1863(config::setAutoGGMessage);
        list.addWidgetEntry(ggField);

        // Bouton Terminer
        method_37063(class_4185.method_46430(class_2561.method_43470("Terminé"), b -> method_25419())
                .method_46434(centerX - 50, field_22790 - 30, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The background is painted before super, so the list and buttons are drawn over it. The
        // titles come after super, whose own background would cover them.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010);

        super.method_25394(ctx, mouseX, mouseY, delta);

        int centerX = field_22789 / 2;
        // Title at y = 10 and subtitle at y = 22 both fit inside the 38-pixel header above the
        // list.
        int y = 10;

        ctx.method_25300(field_22793, "ZenaMod", centerX, y, COLOR_TITLE);
        y += 12;
        ctx.method_25300(field_22793, "Configuration", centerX, y, COLOR_SUBTITLE);
    }

    @Override
    public void method_25419() {
        // Saving comes first, so the config is written even when field_22787 is null and no screen
        // switch happens.
        config.save();
        if (field_22787 != null) field_22787.method_1507(parent);
    }
}
