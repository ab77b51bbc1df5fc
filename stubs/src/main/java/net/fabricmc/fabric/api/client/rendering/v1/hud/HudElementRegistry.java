/*
 * Stand-in for Fabric API's HudElementRegistry: the ordered HUD layers. It starts with the vanilla
 * layers ZenaMod knows (the crosshair: Gui.renderCrosshair, which prints "hud minecraft:crosshair").
 * Host: render(graphics, delta) draws the layers in order (Gui.render calls it after the main HUD).
 */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> LAYERS = new LinkedHashMap<>();

    static {
        LAYERS.put(VanillaHudElements.CROSSHAIR, (graphics, delta) -> Minecraft.getInstance().gui.renderCrosshair(graphics, delta));
    }

    private HudElementRegistry() {}

    private static HudElement vanilla(Identifier id) {
        return (graphics, delta) -> standin.Out.line("hud " + id);
    }

    public static void addLast(Identifier id, HudElement element) {
        if (LAYERS.containsKey(id)) throw new IllegalArgumentException("HUD element " + id + " already registered");
        LAYERS.put(id, element);
    }

    /** Replaces the layer id by the element that replacer builds from the current one. */
    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement old = LAYERS.get(id);
        if (old == null) throw new IllegalArgumentException("No HUD element " + id);
        LAYERS.put(id, replacer.apply(old));
    }

    /** Host: the layer ids in drawing order. */
    public static List<Identifier> ids() { return new ArrayList<>(LAYERS.keySet()); }

    /** Host: draws one HUD frame, every layer in order. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (HudElement e : new ArrayList<>(LAYERS.values())) e.extractRenderState(graphics, delta);
    }
}
