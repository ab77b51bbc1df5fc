/* Stand-in for Minecraft's LivingEntityRenderState: only the members ZenaMod calls (plain fields). */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    /** Head yaw relative to the body, and pitch, in degrees. */
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float scale = 1.0F;
    public float ageScale = 1.0F;
    public boolean isBaby;
    public boolean isInWater;
    public final ItemStackRenderState headItem = new ItemStackRenderState();
}
