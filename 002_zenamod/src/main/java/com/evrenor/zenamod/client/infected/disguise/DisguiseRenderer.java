/*
 * Callback that draws a disguise for a player state with the given matrices, vertex provider and
 * light; DisguiseRenderers maps mob id strings to lambdas of it.
 */
package com.evrenor.zenamod.client.infected.disguise;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** Renderer for a single mob type. */
@Environment(EnvType.CLIENT)
public interface DisguiseRenderer {
	void render(class_10055 player, class_4587 matrices, class_4597 vertices, int light);
}
