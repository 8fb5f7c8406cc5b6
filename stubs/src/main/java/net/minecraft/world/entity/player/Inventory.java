// Stands in for Minecraft's Inventory: 36 slots, the first 9 the hotbar, and the selected one.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft's Inventory also counts armor and offhand slots.
 */
public class Inventory extends SimpleContainer {
    private int selected;

    public Inventory() {
        super(36);
    }

    /**
     * Minecraft tries the selected slot first when merging.
     */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack item = getItem(slot);
            if (!item.isEmpty() && ItemStack.isSameItemSameComponents(item, stack)) {
                int moved = Math.min(stack.getCount(), item.getMaxStackSize() - item.getCount());
                item.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < getContainerSize() && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack.split(stack.getMaxStackSize()));
            }
        }
        return stack.getCount() < before;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int selected) {
        this.selected = selected;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }
}
