// Stands in for Minecraft's MinecraftServer: the levels, the players online, the tick count and the world folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private int tickCount;

    public MinecraftServer(Path worldPath, List<ServerLevel> levels) {
        this.worldPath = worldPath;
        for (ServerLevel level : levels) {
            level.server = this;
            this.levels.put(level.dimension(), level);
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId());
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public void execute(Runnable task) {
        // The task runs at once on the calling thread; Minecraft's server may queue it for its own
        // thread.
        task.run();
    }

    public void tickServer() {
        tickCount++;
        // No level is ticked and only the end event fires; a real tick also fires the start event.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }
}
