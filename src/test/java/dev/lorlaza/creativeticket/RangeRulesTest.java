/*
 * Checks what a session forbids: breaking, placing and using item frames outside the range,
 * placing blocks that are not counted as safe, and dropping items while in ticket creative. Each
 * refusal also sets its action bar message.
 */
package dev.lorlaza.creativeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class RangeRulesTest extends GameTest {
    static final BlockPos FRAME = new BlockPos(3, 64, 0);

    @Test
    void refusesEditsOutsideRange() {
        start(1);
        assertFalse(game.breakBlock(new BlockPos(200, 63, 0)));
        assertEquals("Outside Creative Ticket range.", StandInGame.actionBar);
        assertEquals(Blocks.STONE, block(200, 63, 0));
        assertTrue(game.breakBlock(new BlockPos(1, 63, 0)));
        assertEquals(Blocks.AIR, block(1, 63, 0));
        hold(Items.STONE);
        assertEquals(InteractionResult.FAIL, game.useOn(new BlockPos(200, 63, 0), Direction.UP));
        assertEquals(Blocks.AIR, block(200, 64, 0));
        // Clicking the top of 150,63,0 places at 150,64,0, which is accepted. Clicking its east
        // face would place at 151,64,0 and is refused, so the range edge lies between x 150 and
        // 151.
        assertEquals(InteractionResult.SUCCESS_SERVER, game.useOn(new BlockPos(150, 63, 0), Direction.UP));
        // The message is cleared first, so the check below proves this refusal set it.
        StandInGame.actionBar = null;
        assertEquals(InteractionResult.FAIL, game.useOn(new BlockPos(150, 64, 0), Direction.EAST));
        assertEquals("Outside Creative Ticket range.", StandInGame.actionBar);
        assertEquals(Blocks.AIR, block(151, 64, 0));
    }

    @Test
    void ticketCreativeAllowsOnlySafeBlocks() {
        start(1);
        // TNT, a chest and a diamond are each refused with the same message, and nothing is
        // placed.
        for (Item item : List.of(Items.TNT, Items.CHEST, Items.DIAMOND)) {
            hold(item);
            assertEquals(InteractionResult.FAIL, game.useOn(new BlockPos(1, 63, 0), Direction.UP));
            assertEquals("Creative Ticket only allows safe building blocks.", StandInGame.actionBar);
        }
        assertEquals(Blocks.AIR, block(1, 64, 0));
        // After one tick no diamond is left in the inventory, even though one was put straight
        // into the hand.
        game.tick(1);
        assertEquals(0, count(Items.DIAMOND));
        hold(Items.STONE);
        assertEquals(InteractionResult.SUCCESS_SERVER, game.useOn(new BlockPos(1, 63, 0), Direction.UP));
        assertEquals(Blocks.STONE, block(1, 64, 0));
    }

    @Test
    void itemFrameOutsideRangeIsRefused() {
        // Starting at x 400.5 centres the range there, so the frame at x 3 lies outside it.
        game.tp(400.5, 64, 0.5, Level.OVERWORLD);
        start(1);
        hold(Items.STONE);
        assertEquals(InteractionResult.FAIL, game.useEntity(FRAME));
        assertEquals("Outside Creative Ticket range.", StandInGame.actionBar);
        assertTrue(frame().getItem().isEmpty());
    }

    @Test
    void itemFrameKeepsFirstContent() {
        game.give(new ItemStack(Items.DIAMOND));
        assertEquals(InteractionResult.SUCCESS_SERVER, game.useEntity(FRAME));
        start(1);
        game.useEntity(FRAME);
        game.command("/creativeticket end");
        assertEquals(Items.DIAMOND, frame().getItem().getItem());
    }

    @Test
    void dropsBlockedOnlyInTicketCreative() {
        ItemStack stack = new ItemStack(Items.STONE);
        assertFalse(CreativeTicketManager.shouldBlockDrop(steve, stack));
        start(1);
        assertTrue(CreativeTicketManager.shouldBlockDrop(steve, stack));
        assertEquals("Creative Ticket blocks item drops.", StandInGame.actionBar);
        // A player hit ends ticket creative, and after it drops are no longer blocked.
        game.hit();
        assertFalse(CreativeTicketManager.shouldBlockDrop(steve, stack));
    }
}
