/*
 * Callback that draws one disguise from a render state into the given matrices, vertex consumers
 * and light.
 */
package com.evrenor.zenamod.client.disguise;

import net.minecraft.class_10055;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public interface DisguiseRenderer {
    void render(class_10055 state, class_4587 matrices, class_4597 vertexConsumers, int light);
}
