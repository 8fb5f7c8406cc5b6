// Stands in for Minecraft's MobEffects.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect SLOW_FALLING = new MobEffect();
}
