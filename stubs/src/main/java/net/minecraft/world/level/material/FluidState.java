// Stands in for Minecraft's FluidState: the stand-in world has no flowing fluid, so its water and lava are sources.
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean source;

    public FluidState(boolean source) {
        this.source = source;
    }

    public boolean isSource() {
        return source;
    }
}
