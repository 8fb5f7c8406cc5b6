// Stands in for Minecraft's SingleQuadParticle: a particle drawn as one sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    protected abstract Layer getLayer();

    // The stand-in client has no light engine: particles are dark unless they give their own light.
    public int getLightColor(float partialTick) {
        return 0;
    }

    @Override
    public String toString() {
        return "%s %s at %.1f %.1f %.1f, %s, light %x, %d/%d ticks".formatted(getClass().getSimpleName(), sprite, x, y, z, getLayer(), getLightColor(0.0F), age, lifetime);
    }

    public enum Layer {
        OPAQUE,
        TRANSLUCENT
    }
}
