/* Stand-in for Minecraft's Model: a root part and how it is drawn. */
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    protected final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public final RenderType renderType(Identifier texture) { return renderType.apply(texture); }

    public ModelPart root() { return root; }

    /** The baked layer's name, e.g. "zombie". */
    public String name() { return root.name(); }

    /** Poses the parts for one frame from the render state. */
    public void setupAnim(S state) {
    }
}
