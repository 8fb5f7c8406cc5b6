/*
 * Checks that ending a session undoes what was added during it: items put into a chest, the ender
 * chest and an item frame, and water placed while locked. Everything that was there before the
 * session started is kept.
 */
package dev.lorlaza.creativeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class StorageCleanupTest extends GameTest {
    @Test
    void endUndoesWhatCreativeAdded() {
        BlockPos chestPos = new BlockPos(1, 64, 0);
        game.give(new ItemStack(Items.CHEST));
        game.give(new ItemStack(Items.WATER_BUCKET));
        game.useOn(new BlockPos(1, 63, 0), Direction.UP);
        game.select(1);
        game.useOn(new BlockPos(2, 63, 1), Direction.UP);
        game.useOn(new BlockPos(2, 63, 2), Direction.UP);
        Container chest = (Container) steve.level().getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(Items.DIAMOND));
        steve.getEnderChestInventory().setItem(0, new ItemStack(Items.DIAMOND));
        start(1);
        game.useOn(chestPos, Direction.UP);
        assertInstanceOf(Container.class, steve.level().getBlockEntity(chestPos));
        // The diamond added to slot 0 and the ten stone put into slot 1 are both undone at the
        // end, leaving the single diamond that was there before.
        game.put(0, new ItemStack(Items.DIAMOND));
        game.put(1, new ItemStack(Items.STONE, 10));
        game.close();
        hold(Items.STONE);
        game.useEntity(new BlockPos(3, 64, 0));
        game.useEntity(new BlockPos(3, 64, 0));
        assertEquals(Items.STONE, frame().getItem().getItem());
        steve.getEnderChestInventory().setItem(1, new ItemStack(Items.DIAMOND, 5));
        // The hit locks the session, so the bucket is used here in survival; the water it places
        // at 2,64,0 is still removed at the end.
        game.hit();
        game.select(1);
        game.useOn(new BlockPos(2, 63, 0), Direction.UP);
        assertEquals(Blocks.WATER, block(2, 64, 0));
        game.useOn(new BlockPos(2, 63, 1), Direction.UP);
        game.command("/creativeticket end");
        assertEquals(1, chest.getItem(0).getCount());
        assertTrue(chest.getItem(1).isEmpty());
        assertTrue(frame().getItem().isEmpty());
        assertEquals(Blocks.AIR, block(2, 64, 0));
        // Water that was there before the session stays, even at 2,64,1, where the bucket was used
        // again during the session.
        assertEquals(Blocks.WATER, block(2, 64, 1));
        assertEquals(Blocks.WATER, block(2, 64, 2));
        assertEquals(1, steve.getEnderChestInventory().getItem(0).getCount());
        assertTrue(steve.getEnderChestInventory().getItem(1).isEmpty());
    }
}
