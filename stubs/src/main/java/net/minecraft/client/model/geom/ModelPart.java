/* Stand-in for Minecraft's ModelPart: a named pivot with rotations and children (no cubes). */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class ModelPart {
    private final String name;
    private final Map<String, ModelPart> children = new LinkedHashMap<>();
    /** Pivot in 1/16 block units, rotations in radians. */
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;

    public ModelPart(String name, float x, float y, float z) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String name() { return name; }

    public ModelPart addChild(ModelPart child) {
        children.put(child.name, child);
        return child;
    }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    /**
     * There are no scale fields, so unlike Minecraft's ModelPart this never scales the pose.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (zRot != 0) poseStack.mulPose(Axis.ZP.rotation(zRot));
        if (yRot != 0) poseStack.mulPose(Axis.YP.rotation(yRot));
        if (xRot != 0) poseStack.mulPose(Axis.XP.rotation(xRot));
    }
}
