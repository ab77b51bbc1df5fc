/* Stand-in for Minecraft's LivingEntity: body/head rotation and equipment; only the members ZenaMod calls. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(Level level) { super(level); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /**
     * Always RIGHT here; in Minecraft each kind of living entity decides its own main arm.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public float getYHeadRot() { return yHeadRot; }

    public void setYHeadRot(float rot) { yHeadRot = rot; }

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
    }
}
