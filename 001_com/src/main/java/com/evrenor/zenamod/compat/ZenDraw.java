/*
 * Thin static wrappers over GuiGraphicsExtractor for drawing shadowed text and textured quads on
 * the GUI; every call forwards directly and nothing is cached.
 */
package com.evrenor.zenamod.compat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Façade d'API de dessin 2D GUI.
 */
public final class ZenDraw {

    private ZenDraw() {}

    /** Texte avec ombre. */
    public static void shadow(GuiGraphicsExtractor ext, Font font, String text, int x, int y, int color) {
        // The trailing true turns on the drop shadow; the two overloads differ only in whether the
        // text is a String or a Component.
        ext.text(font, text, x, y, color, true);
    }

    public static void shadow(GuiGraphicsExtractor ext, Font font, Component text, int x, int y, int color) {
        ext.text(font, text, x, y, color, true);
    }

    // ---- Texture 2D (re-export de l'API blit) -----------------------------

    /**
     * Dessine un quad texturé sur la GUI, du coin (x1, y1) au coin (x2, y2),
     * avec les UV donnés en {@code float}.
     */
    public static void texturedQuad(
            GuiGraphicsExtractor ext,
            Identifier texture,
            int x1, int y1, int x2, int y2,
            float u1, float u2, float v1, float v2) {
        // The UVs arrive ordered u1, u2, v1, v2 rather than u1, v1, u2, v2, and are passed on in
        // exactly that order, so callers must follow it.
        ext.blit(texture, x1, y1, x2, y2, u1, u2, v1, v2);
    }
}
