/* Stand-in for Minecraft's ItemStackRenderState: the item to draw in a hand or on the head. */
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;

    public void clear() { stack = ItemStack.EMPTY; }

    /** Fills the state from a stack (the stand-in's item model resolver). */
    public void update(ItemStack stack) { this.stack = stack == null ? ItemStack.EMPTY : stack; }

    public boolean isEmpty() { return stack.isEmpty(); }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!isEmpty()) collector.submitItem(this, poseStack, light, overlay, outlineColor);
    }

    @Override public String toString() { return stack.isEmpty() ? "empty" : stack.id(); }
}
