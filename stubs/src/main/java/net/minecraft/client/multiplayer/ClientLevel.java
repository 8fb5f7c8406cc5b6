// Stands in for Minecraft's ClientLevel: the client's level, which makes particles through the registered providers.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RandomSource random = RandomSource.create();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @SuppressWarnings("unchecked")
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Every particle a provider returns is kept, whereas Minecraft's client may skip particles
        // by camera distance and the particle setting.
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) ParticleProviderRegistry.getInstance().get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, this, x, y, z, xd, yd, zd, random);
        if (particle != null) {
            Minecraft.getInstance().particles.add(particle);
            Minecraft.getInstance().particlesMade++;
        }
    }
}
