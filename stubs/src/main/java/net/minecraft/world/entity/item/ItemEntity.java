// Stands in for Minecraft's ItemEntity: the type a dropped stack would have; the stand-in game spawns none.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(Level level, UUID uuid) {
        super(level, uuid);
    }
}
