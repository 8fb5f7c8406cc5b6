/*
 * A client particle that stays at its spawn point and has no gravity or collisions, drawn in the
 * translucent layer at full brightness. The nested Provider builds each one with a random sprite
 * from its registered set.
 */
package dev.lorlaza.creativeticket.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

// A still, glowing marker of the ticket range's boundary; the server sends the outline again every 20 ticks.
public class BoundaryParticle extends SingleQuadParticle {
    /**
     * Packed light with block and sky light both at 15, so the marker looks the same whatever the
     * real light is where it sits.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    BoundaryParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        // Lives 24 ticks, a little longer than the 20-tick resend, so one outline is still shown
        // when the next arrives.
        this.lifetime = 24;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        return FULL_BRIGHT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new BoundaryParticle(level, x, y, z, sprites.get(random));
        }
    }
}
