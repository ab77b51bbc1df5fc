package com.evrenor.zenamod.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4267;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects at the HEAD of ServerEntry#render and draws our PNG as the row background.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4267.class_4270.class)
public abstract class ServerEntry_BackgroundMixin {
    private static final class_2960 EVRENOR_ROW = class_2960.method_60655("zenamod", "row_bg.png");

    @Shadow public abstract class_642 method_20133();

    @Inject(
            method = "render",
            at = @At("HEAD")
    )
    private void evrenor$drawBackground(
            class_332 context,
            int index,
            int y,
            int x,
            int entryWidth,
            int entryHeight,
            int mouseX,
            int mouseY,
            boolean hovered,
            float tickDelta,
            CallbackInfo ci
    ) {
        class_642 info = method_20133();
        // This is the same case-insensitive address match used by the other mixins. All other rows
        // render untouched.
        if (info == null || !"play.mcserver.example".equalsIgnoreCase(info.field_3761)) return;

        // We draw *before* the vanilla code, so it still draws text on top.
        // Slight padding so our content sits inside the fancy box.
        int pad = 2;
        // The background is drawn 2 px beyond the row on each side. For example, a 305x32 row
        // becomes a 309x36 quad at (x-2, y-2).
        int drawX = x - pad;
        int drawY = y - pad;
        int drawW = entryWidth + pad * 2;
        int drawH = entryHeight + pad * 2;

        // Texture size of the PNG (512x64).
        int texW = 512;
        // This must match the PNG's real size. Sampling starts at (0,0) without scaling, so a row
        // smaller than 512x64 shows only the top-left part.
        int texH = 64;

        context.method_25291(
                class_10799.field_56883,
                EVRENOR_ROW,
                drawX, drawY,
                0.0F, 0.0F,
                drawW, drawH,
                texW, texH,
                0xFFFFFFFF
        );

        // Hover tint
        if (hovered) {
            // An alpha of 0x22 (34/255, about 13%) gives a faint white tint over the background.
            int overlay = 0x22FFFFFF;
            context.method_48196(class_10799.field_56879, drawX, drawY, drawX + drawW, drawY + drawH, overlay);
        }

        // NOTE: We intentionally do NOT cancel; the rest of ServerEntry#render runs as usual.
    }
}
