// Stands in for Minecraft's Particle: a position, a motion and a lifetime in ticks; no physics.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected float gravity;
    protected boolean hasPhysics = true;
    protected int lifetime = 4;
    protected int age;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Only ages, whereas Minecraft's tick also moves the particle and applies gravity.
     */
    public void tick() {
        age++;
    }

    public boolean isAlive() {
        return age < lifetime;
    }
}
