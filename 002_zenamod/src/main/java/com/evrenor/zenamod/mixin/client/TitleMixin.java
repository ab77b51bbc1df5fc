/*
 * After class_634.method_34083 handles a title packet, strips the § codes from its text and
 * advances the shared GameState phase by matching fixed French phrases.
 */
package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.ZenamodClient;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.class_5904;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class TitleMixin {

	@Inject(method = "method_34083", at = @At("TAIL"))
	private void onTitleReceived(class_5904 packet, CallbackInfo ci) {
		// Titles that arrive before the client instance or its game state exist are ignored.
		if (ZenamodClient.getInstance() == null) return;
		GameState state = ZenamodClient.getInstance().getGameState();
		if (state == null) return;

		// "§." removes each section sign together with the character after it, so "§aVictoire
		// Humaine" becomes "Victoire Humaine".
		String plain = packet.comp_2281().getString().replaceAll("§.", "");

		// Matching is case-sensitive and by substring, and the first matching branch wins; titles
		// that match nothing leave the state unchanged.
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
