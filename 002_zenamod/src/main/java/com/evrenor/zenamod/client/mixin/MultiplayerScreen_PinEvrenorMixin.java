package com.evrenor.zenamod.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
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
public abstract class MultiplayerScreen_PinEvrenorMixin {
    @Shadow private class_641 field_3040; // serverList

    /**
     * After the screen initializes (post server list load), pin our server.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void evrenor$pinFirst(CallbackInfo ci) {
        if (field_3040 == null) return;

        // The address must match exactly, ignoring case. The first match wins, and later
        // duplicates are left where they are.
        int idx = -1;
        for (int i = 0; i < field_3040.method_2984(); i++) {
            class_642 si = field_3040.method_2982(i);
            if (si != null && "play.mcserver.example".equalsIgnoreCase(si.field_3761)) {
                idx = i;
                break;
            }
        }

        // Already first?
        if (idx == 0) return;

        // idx stays -1 when no entry matched, which sends control to the else branch that adds
        // one.
        if (idx > 0) {
            // Re-add the existing entry
            class_642 si = field_3040.method_2982(idx);
            field_3040.method_2983(si);                             // remove
            field_3040.method_2988(si, false); // re-add
        } else {
            // Not present -> add a default entry
            class_642 info = new class_642("Example Server", "play.mcserver.example", class_642.class_8678.field_45611);
            // The default entry uses the same address the other mixins match on, so their checks
            // find it.
            field_3040.method_2988(info, false);
        }

        // Both branches append at the end: the entry is swapped up to the first place.
        for (int i = field_3040.method_2984() - 1; i > 0; i--) field_3040.method_2985(i, i - 1);

        // Persist reorder
        field_3040.method_2987();

        // Re-open the screen so the list is rebuilt
        class_310.method_1551().method_1507((class_500) (Object) this);
    }
}
