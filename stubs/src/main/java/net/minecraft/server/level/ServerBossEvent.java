// Stands in for Minecraft's ServerBossEvent: a boss bar shown to its players; the stand-in game prints its changes.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import standin.StandInGame;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    @Override
    protected void changed() {
        StandInGame.bossBar = players.isEmpty() || !visible ? "none"
                : "%s (%s, %d%%)".formatted(name.getString(), color.name().toLowerCase(), Math.round(progress * 100));
    }

    public void addPlayer(ServerPlayer player) {
        // A list allows a player twice; Minecraft keeps a set, ignoring repeats.
        players.add(player);
        changed();
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        changed();
    }

    public void removeAllPlayers() {
        players.clear();
        changed();
    }

    public Collection<ServerPlayer> getPlayers() {
        return players;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }
}
