/*
 * Holds back connections to play.mcserver.example until any pending update prompt is handled. At
 * the start of the connect call it fetches update info and decides whether to prompt. If it
 * prompts, it cancels the connection and shows UpdatePromptScreen. The prompt's callback restores
 * the parent screen and then calls class_412.method_36877 with the original connect arguments.
 * Hosts that don't match, and cases with no prompt due, connect as usual.
 */
package com.evrenor.zenamod.client.mixin;

import com.evrenor.zenamod.client.update.UpdateChecker;
import com.evrenor.zenamod.client.update.UpdateInfo;
import com.evrenor.zenamod.client.update.UpdatePrefs;
import com.evrenor.zenamod.client.update.UpdatePromptScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_412.class)
public class ConnectScreen_InterceptConnectMixin {

    /**
     * Injecting at HEAD with cancellable = true lets the vanilla connect be stopped before it does
     * any work.
     */
    @Inject(
            method = "connect(Lnet/minecraft/client/gui/screen/Screen;Lnet/minecraft/client/MinecraftClient;Lnet/minecraft/client/network/ServerAddress;Lnet/minecraft/client/network/ServerInfo;ZLnet/minecraft/client/network/CookieStorage;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = true
    )
    private static void evrenor$beforeConnect(class_437 parent, class_310 mc, class_639 address, class_642 info, boolean quick, class_9112 cookieStorage, CallbackInfo ci) {
        if (!shouldIntercept(address)) return;

        // The update info is fetched by a direct call on the connecting thread, before anything is
        // cancelled.
        UpdateInfo updateInfo = UpdateChecker.fetchUpdateInfo();
        if (!UpdateChecker.shouldPrompt(updateInfo)) return;

        UpdatePrefs prefs = UpdatePrefs.load();
        // An ignored version skips the prompt unless the update is forced; a null version can't be
        // ignored, so it still prompts.
        if (updateInfo.ZenaModVersion != null && prefs.isIgnored(updateInfo.ZenaModVersion) && !updateInfo.ZenaModforcedupdate) return;

        // The cancel happens before the screen switch is scheduled, so the vanilla connect never
        // starts for this call.
        ci.cancel();
        mc.execute(() -> {
            UpdatePromptScreen prompt = new UpdatePromptScreen(parent, updateInfo, () -> {
                // The nested execute calls first put the parent screen back, then start the
                // connect in a later task, with the original parent, address, info, quick flag and
                // cookie storage.
                mc.execute(() -> {
                    mc.method_1507(parent);
                    mc.execute(() -> class_412.method_36877(parent, mc, address, info, quick, cookieStorage));
                });
            });
            mc.method_1507(prompt);
        });
    }

    /**
     * The host comes from method_2952, with toString as a fallback if that throws or returns null;
     * the check is a lowercase prefix match, so "Play.McServer.Example" matches.
     */
    private static boolean shouldIntercept(class_639 address) {
        if (address == null) return false;
        String host = null;
        try {
            host = address.method_2952();
        } catch (Throwable ignored) {
            // keep host as null
        }
        if (host == null) {
            host = address.toString();
        }
        host = host.toLowerCase();
        return host.startsWith("play.mcserver.example");
    }
}
