// Stands in for Minecraft's client: its player, level, open screen, particles and the loopback connection.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    /**
     * The scaled GUI size is fixed in this stub, while Minecraft's client takes it from its
     * window.
     */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public ClientPacketListener connection;
    public final List<Particle> particles = new ArrayList<>();
    public int particlesMade;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        // Runs the task at once on the calling thread, while Minecraft's client can queue it for
        // its own thread.
        task.run();
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            ScreenEvents.AFTER_INIT.listeners().forEach(listener -> listener.afterInit(this, screen, GUI_WIDTH, GUI_HEIGHT));
        }
    }

    public void tick() {
        if (screen != null) {
            screen.tick();
            ScreenEvents.afterTick(screen).listeners().forEach(listener -> listener.afterTick(screen));
        }
        particles.removeIf(particle -> {
            particle.tick();
            return !particle.isAlive();
        });
    }
}
