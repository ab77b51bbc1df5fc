/* Stand-in for Minecraft's SubmitNodeStorage: prints every submit through standin.Out (no drawing). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import standin.Out;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private int count;

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int light, int overlay, int tintColor, TextureAtlasSprite sprite, int outlineColor,
                                CrumblingOverlay crumblingOverlay) {
        count++;
        // Unlike the game's SubmitNodeStorage, which keeps each submit to draw later, this stub
        // prints one line per model and counts it, ignoring overlay, tintColor, sprite and
        // crumblingOverlay.
        Out.line("submit model " + model.name() + " texture " + renderType.texture() + " at " + where(poseStack)
                + " light " + light + (outlineColor != 0 ? String.format(Locale.ROOT, " outline %08X", outlineColor) : "")
                + scale(poseStack));
    }

    /** " scale s" when the pose is scaled (length of its x axis), else nothing. */
    private static String scale(PoseStack poseStack) {
        float[] o = poseStack.last().transform(0, 0, 0), x = poseStack.last().transform(1, 0, 0);
        double s = Math.sqrt((x[0] - o[0]) * (x[0] - o[0]) + (x[1] - o[1]) * (x[1] - o[1]) + (x[2] - o[2]) * (x[2] - o[2]));
        return Math.abs(s - 1.0) < 1.0E-3 ? "" : String.format(Locale.ROOT, " scale %.2f", s);
    }

    @Override
    public void submitItem(ItemStackRenderState item, PoseStack poseStack, int light, int overlay, int outlineColor) {
        count++;
        Out.line("submit item " + item + " at " + where(poseStack) + " light " + light);
    }

    /** How many submits since the last clear. */
    public int count() { return count; }

    public void clear() { count = 0; }

    private static String where(PoseStack poseStack) {
        float[] p = poseStack.last().transform(0, 0, 0);
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", p[0], p[1], p[2]);
    }
}
