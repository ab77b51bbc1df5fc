package com.evrenor.zenamod.client.race;

import com.evrenor.zenamod.client.boat.ZenaBoatGate;
import com.evrenor.zenamod.client.feature.Feature;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

/**
 * Bateau invisible pendant une course : le bateau du joueur n'est pas rendu
 * quand le joueur est dedans ET maintient la touche sneak, et le dismount au
 * sneak est bloqué.
 *
 * Gate : option "Bateau invisible" + course active + ZenaBoatGate. Hors course,
 * le bateau reste normal.
 */
public final class RaceSneakHide {

    private static Feature feature;

    private RaceSneakHide() {}

    public static void setFeature(Feature f) { feature = f; }

    private static boolean featureOn() {
        // While no feature is registered, the option counts as enabled.
        return feature == null || feature.isEnabled();
    }

    /**
     * @return true si ce bateau doit ne PAS être rendu (invisible) : feature on,
     *         course active, gate autorisé, joueur dedans, ET shift maintenu.
     */
    public static boolean shouldHideBoat(AbstractBoat boat) {
        if (!featureOn() || !ZenaRaceClient.isRaceActive() || !ZenaBoatGate.isAllowed()) return false;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Only the boat the local player is riding is ever hidden. Other boats always render.
        if (p == null || p.getVehicle() != boat) return false;
        // The key is checked on every call, so the boat reappears as soon as sneak is released.
        return mc.options.keyShift.isDown();
    }

    /**
     * @return true si le dismount au sneak doit être BLOQUÉ : feature on, course
     *         active, gate autorisé, joueur dans un bateau.
     */
    public static boolean shouldBlockDismount() {
        if (!featureOn() || !ZenaRaceClient.isRaceActive() || !ZenaBoatGate.isAllowed()) return false;
        Minecraft mc = Minecraft.getInstance();
        // Unlike shouldHideBoat, this does not read the sneak key. Any boat the player rides
        // counts.
        return mc.player != null && mc.player.getVehicle() instanceof AbstractBoat;
    }
}
