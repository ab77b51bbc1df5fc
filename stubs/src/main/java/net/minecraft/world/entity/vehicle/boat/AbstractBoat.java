/* Stand-in for Minecraft's AbstractBoat: a rideable entity with its paddle inputs; only the members ZenaMod calls. */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.level.Level;

public class AbstractBoat extends Entity {
    private boolean inputLeft, inputRight, inputUp;
    /** Read by ZenaMod through an @Accessor (back key held). */
    private boolean inputDown;
    private final InterpolationHandler interpolation = new InterpolationHandler(this);

    public AbstractBoat(Level level) {
        super(level);
        width = 1.375F;
        height = 0.5625F;
    }

    public void setInput(boolean left, boolean right, boolean up, boolean down) {
        inputLeft = left;
        inputRight = right;
        inputUp = up;
        inputDown = down;
    }

    public InterpolationHandler getInterpolation() { return interpolation; }

    @Override
    public void tick() {
        // The inputs are only stored: there is no paddling or floating, just interpolation and
        // then a move by the delta, unlike Minecraft's boat.
        interpolation.interpolate();
        super.tick();
    }
}
