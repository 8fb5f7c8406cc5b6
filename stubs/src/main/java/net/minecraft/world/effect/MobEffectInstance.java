// Stands in for Minecraft's MobEffectInstance: an effect (the stand-in counts no ticks).
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;

    /**
     * Duration, amplifier and flags are dropped here; Minecraft keeps them.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
    }

    public MobEffect getEffect() {
        return effect;
    }
}
