/*
 * Gives one place to reach the current screen, the chat component and the main framebuffer from a
 * Minecraft instance, so callers such as ZenaWebPackets don't read those fields directly. Each
 * method passes straight through and keeps no state.
 */
package com.evrenor.zenamod.compat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

/**
 * Façades de compatibilité pour l'accès à l'écran courant, au chat et au
 * framebuffer principal.
 */
public final class ZenCompat {

    private ZenCompat() {}

    // ---- Screen (setScreen / getScreen) -----------------------------------

    public static void setScreen(Minecraft mc, Screen screen) {
        // Passing null closes the current screen, which is how the zenaweb CLOSE action uses it.
        mc.gui.setScreen(screen);
    }

    public static Screen screen(Minecraft mc) {
        return mc.gui.screen();
    }

    // ---- Chat --------------------------------------------------------------

    public static ChatComponent chat(Minecraft mc) {
        return mc.gui.hud.getChat();
    }

    // ---- Framebuffer -------------------------------------------------------

    /** Framebuffer principal, pris sur le GameRenderer. */
    public static RenderTarget mainRenderTarget(Minecraft mc) {
        return mc.gameRenderer.mainRenderTarget();
    }
}
