// Stands in for Minecraft's GameType.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static GameType byName(String name, GameType fallback) {
        for (GameType type : values()) {
            if (type.getSerializedName().equals(name)) {
                return type;
            }
        }
        return fallback;
    }
}
