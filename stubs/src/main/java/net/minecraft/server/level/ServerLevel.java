// Stands in for Minecraft's ServerLevel: a server's level, its entities, and particles sent to the client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public Entity getEntityInAnyDimension(UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    public boolean sendParticles(ServerPlayer player, ParticleOptions type, boolean overrideLimiter, boolean alwaysShow,
                                 double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        Minecraft client = Minecraft.getInstance();
        if (client.connection == null || client.connection.serverPlayer != player || player.level() != this) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // The spreads and speed are ignored, so every particle appears at the exact point
            // without motion; Minecraft spreads them by those values.
            client.level.addParticle(type, x, y, z, 0.0, 0.0, 0.0);
        }
        return true;
    }
}
