/*
 * Watches incoming title packets and drives the shared game phase from their text. It turns a
 * start-of-game title into GAME, and each victory or king-killed title into FINISH with the
 * matching winning team.
 */
package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class TitleMixin {

    /**
     * Runs at TAIL, after the vanilla listener has handled the title.
     */
    @Inject(method = "setTitleText", at = @At("TAIL"))
    private void onTitleReceived(ClientboundSetTitleTextPacket packet, CallbackInfo ci) {
        // Returns early while the mod instance or its game state does not exist, so titles
        // received then change nothing.
        if (ZenamodCommon.getInstance() == null) return;
        GameState state = ZenamodCommon.getInstance().getGameState();
        if (state == null) return;

        // getString flattens the component and the regex strips each section sign plus the next
        // character, so "§aVictoire Humaine" becomes "Victoire Humaine" and matches whatever its
        // colour. Branches are tested in order, and only the first match applies.
        String plain = packet.text().getString().replaceAll("§.", "");

        // GAME passe uniquement sur "but de la partie" ; les autres titres
        // sont des signaux de fin de partie.
        if (plain.contains("but de la partie")) {
            state.setPhase(GamePhase.GAME);
        } else if (plain.contains("Victoire Humaine")) {
            state.setWinningTeam("Humain");
            state.setPhase(GamePhase.FINISH);
        } else if (plain.contains("Victoire Zombie")) {
            state.setWinningTeam("Zombie");
            state.setPhase(GamePhase.FINISH);
        } else if (plain.contains("roi a été tué") || plain.contains("roi a ete tue")) {
            state.setWinningTeam("Zombie");
            state.setPhase(GamePhase.FINISH);
        }
    }
}
