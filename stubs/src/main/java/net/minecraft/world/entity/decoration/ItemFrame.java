// Stands in for Minecraft's ItemFrame: an entity holding one item.
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(Level level, UUID uuid) {
        super(level, uuid);
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * updateNeighbours is ignored; Minecraft uses it to update nearby blocks.
     */
    public void setItem(ItemStack stack, boolean updateNeighbours) {
        this.item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
    }
}
