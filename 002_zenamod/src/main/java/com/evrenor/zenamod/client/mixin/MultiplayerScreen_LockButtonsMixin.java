/*
 * After each tick of the multiplayer screen, it sets field_22763 to false on the Edit and Remove
 * buttons when the selected entry is a saved server whose address equals play.mcserver.example.
 * Because this runs every tick at TAIL, it re-applies after any other tick code; it never sets the
 * flag back to true.
 */
package com.evrenor.zenamod.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_500.class)
public abstract class MultiplayerScreen_LockButtonsMixin {
    /**
     * field_3043 is the list widget that supplies the selected entry; field_3040 is shadowed but
     * not used here.
     */
    @Shadow private class_4267 field_3043;
    @Shadow private class_4185 field_3041; // Edit
    @Shadow private class_4185 field_3047; // Remove
    @Shadow private class_641 field_3040;

    @Inject(method = "tick", at = @At("TAIL"))
    private void evrenor$guardButtons(CallbackInfo ci) {
        class_4267.class_504 entry = field_3043.method_25334();
        // With no selection there is nothing to guard, so the buttons keep whatever state vanilla
        // gave them.
        if (entry == null) return;
        // Only server entries carry a ServerInfo (LAN entries do not)
        if (!(entry instanceof class_4267.class_4270)) return;
        class_642 info = ((class_4267.class_4270) entry).method_20133();
        // Unlike the connect intercept, this is an exact case-insensitive match, so
        // "play.mcserver.example:25565" would not lock the buttons.
        boolean isEvrenor = (info != null && "play.mcserver.example".equalsIgnoreCase(info.field_3761));

        if (isEvrenor) {
            // Null checks allow for the buttons not being created yet.
            if (field_3041 != null) field_3041.field_22763 = false; // no Edit
            if (field_3047 != null) field_3047.field_22763 = false;   // no Remove
        }
    }
}
