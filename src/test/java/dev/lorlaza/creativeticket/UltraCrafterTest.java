/*
 * Checks the Ultra Crafter block. Once placed it opens its own screen and menu, and paper in grid
 * slot 14 with a diamond in slot 15 makes a ticket in output slot 36. Closing the menu gives back
 * whatever is left in the grid.
 */
package dev.lorlaza.creativeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorlaza.creativeticket.client.UltraCrafterScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class UltraCrafterTest extends GameTest {
    @Test
    void craftsTicketsAndGivesGridBack() {
        game.give(new ItemStack(CreativeTicketMod.ULTRA_CRAFTER));
        game.useOn(new BlockPos(2, 63, 0), Direction.UP);
        assertEquals(CreativeTicketMod.ULTRA_CRAFTER, block(2, 64, 0));
        game.useOn(new BlockPos(2, 64, 0), Direction.UP);
        assertInstanceOf(UltraCrafterScreen.class, game.client.screen);
        assertInstanceOf(UltraCrafterMenu.class, steve.containerMenu);
        recipe();
        // Taking the output, by click or by shift-click, uses up both inputs and puts the ticket
        // in the inventory.
        assertEquals(TICKET, game.take(36).getItem());
        assertEquals(1, count(TICKET));
        assertTrue(slot(14).isEmpty() && slot(15).isEmpty());
        recipe();
        game.shift(36);
        assertEquals(2, count(TICKET));
        assertTrue(slot(14).isEmpty() && slot(15).isEmpty() && slot(36).isEmpty());
        game.put(14, new ItemStack(Items.DIAMOND));
        game.put(15, new ItemStack(Items.PAPER));
        // The same two items in swapped slots give no output, so the recipe depends on which slot
        // holds each item.
        assertTrue(slot(36).isEmpty());
        assertTrue(game.take(36).isEmpty());
        game.close();
        assertNull(game.client.screen);
        // Closing gives the swapped paper and diamond back to the inventory, one of each.
        assertEquals(1, count(Items.PAPER));
        assertEquals(1, count(Items.DIAMOND));
    }

    void recipe() {
        game.put(14, new ItemStack(Items.PAPER));
        game.put(15, new ItemStack(Items.DIAMOND));
        assertEquals(TICKET, slot(36).getItem());
    }

    ItemStack slot(int index) {
        return steve.containerMenu.slots.get(index).getItem();
    }
}
