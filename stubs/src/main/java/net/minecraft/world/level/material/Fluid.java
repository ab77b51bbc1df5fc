/* Stand-in for Minecraft's Fluid: only the members ZenaMod calls. */
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState state;

    Fluid(String name) {
        this.name = name;
        this.state = new FluidState(this);
    }

    public FluidState defaultFluidState() { return state; }

    /**
     * Compares identity only; Minecraft's water and lava also match their flowing forms.
     */
    public boolean isSame(Fluid other) { return this == other; }

    @Override public String toString() { return name; }
}
