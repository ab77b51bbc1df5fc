/*
 * This is a bordered, scrollable text box that draws a fixed list of text lines, one per row,
 * using the parent's scroll state. Content height is computed from the line count and lineH, and
 * that drives the scroll range. While drawing, text is clipped to the inner area, with a 6px strip
 * kept free for the scrollbar. Lines fully outside that area are skipped.
 */
package com.evrenor.zenamod.client.update;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_6382;
import net.minecraft.class_7528;

@Environment(EnvType.CLIENT)
public class ChangelogScroll extends class_7528 {

    private final List<class_2561> lines;
    private final int pad = 6;
    private final int lineH;

    public ChangelogScroll(int x, int y, int w, int h, List<class_2561> lines) {
        super(x, y, w, h, class_2561.method_43473());
        // A null or empty list becomes one placeholder line, so the content is never empty and its
        // height is at least one line.
        this.lines = (lines == null || lines.isEmpty()) ? List.of(class_2561.method_43470("No changelog provided.")) : lines;

        // hauteur de ligne
        var mc = class_310.method_1551();
        // The line height is the font height plus 2px of spacing. For example, a font height of 9
        // gives lineH 11.
        this.lineH = mc.field_1772.field_2000 + 2;
    }

    @Override
    protected int method_44395() {
        // With 5 lines and lineH 11, the height is 6 + 55 + 6 = 67.
        return pad + lines.size() * lineH + pad;
    }

    @Override
    protected double method_44393() {
        // vitesse de défilement (une ligne par cran)
        return lineH;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.method_65505(mouseX, mouseY, button)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    protected void method_47399(class_6382 builder) {

    }

    @Override
    public void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        int border = 0xFF2A2D31;
        int bg     = 0xF0151518;

        // fond + bord
        ctx.method_25294(method_46426(), method_46427(), method_55442(), method_55443(), bg);
        // The four 1px strips for the top, bottom, left and right edges are drawn over the
        // background fill.
        ctx.method_25294(method_46426(), method_46427(), method_55442(), method_46427() + 1, border);
        ctx.method_25294(method_46426(), method_55443() - 1, method_55442(), method_55443(), border);
        ctx.method_25294(method_46426(), method_46427(), method_46426() + 1, method_55443(), border);
        ctx.method_25294(method_55442() - 1, method_46427(), method_55442(), method_55443(), border);

        // scissor correct (évite un rectangle 0x0)
        int left   = Math.max(method_46426() + 1, 0);
        int top    = Math.max(method_46427() + 1, 0);
        // The right edge is pulled in by the 1px border plus 6px for the scrollbar, then clamped
        // to the screen like the other edges.
        int right  = Math.min(method_55442() - 1 - 6, ctx.method_51421()); // marge scrollbar
        int bottom = Math.min(method_55443() - 1, ctx.method_51443());
        // A zero or negative clip rectangle is skipped entirely. Text is then drawn unclipped
        // instead.
        boolean doScissor = right > left && bottom > top;

        if (doScissor) {
            ctx.method_44379(left, top, right, bottom);
        }

        int baseY = method_46427() + pad - (int) this.method_44387();
        int textX = method_46426() + pad;
        class_327 tr = class_310.method_1551().field_1772;
        int lineColor = 0xFFDDDDDD;

        for (int i = 0; i < lines.size(); i++) {
            int y = baseY + i * lineH;
            // Culling only applies when clipping is active. Without a scissor, every line is
            // drawn.
            if (doScissor && (y + lineH < top || y > bottom)) continue;
            ctx.method_27535(tr, lines.get(i), textX, y, lineColor);
        }

        if (doScissor) {
            // This pop must pair with the push above, or later drawing stays clipped.
            ctx.method_44380();
        }

        // barre de scroll
        this.method_44396(ctx);
    }

    public void refresh() { this.method_65506(); }
}
