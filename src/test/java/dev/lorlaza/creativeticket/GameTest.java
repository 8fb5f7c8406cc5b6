/*
 * Shared base for the mod's tests: each test gets a fresh StandInGame in its own temporary folder
 * and its player, and the game is stopped afterwards. Small helpers start a session from held
 * tickets, put items in hand, total item counts, match chat lines and look up blocks and the first
 * item frame.
 */
package dev.lorlaza.creativeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInGame;

abstract class GameTest {
    static final Item TICKET = CreativeTicketMod.CREATIVE_TICKET;
    @TempDir
    Path dir;
    StandInGame game;
    ServerPlayer steve;

    @BeforeEach
    void setUp() {
        // These holders are static, so they are reset before each new game; otherwise a test could
        // see chat, action bar text or particles left over from an earlier test.
        StandInGame.OUTPUT.clear();
        StandInGame.actionBar = null;
        Minecraft.getInstance().particles.clear();
        Minecraft.getInstance().particlesMade = 0;
        game = new StandInGame(dir);
        steve = game.steve;
    }

    @AfterEach
    void tearDown() {
        game.stop();
    }

    /**
     * Slot 0 is selected because the tickets are the first thing given. The test fails here unless
     * the server accepts the use.
     */
    void start(int tickets, ItemStack... extra) {
        game.give(new ItemStack(TICKET, tickets));
        for (ItemStack stack : extra) {
            game.give(stack);
        }
        game.select(0);
        assertEquals(InteractionResult.SUCCESS_SERVER, game.use());
    }

    void hold(Item item) {
        steve.getInventory().setItem(steve.getInventory().getSelectedSlot(), new ItemStack(item));
    }

    int count(Item item) {
        int count = 0;
        for (int slot = 0; slot < steve.getInventory().getContainerSize(); slot++) {
            ItemStack stack = steve.getInventory().getItem(slot);
            // Adds stack sizes over every slot of the inventory container, so a split stack of 3
            // and 2 counts as 5.
            count += stack.getItem() == item ? stack.getCount() : 0;
        }
        return count;
    }

    static boolean said(String text) {
        return StandInGame.OUTPUT.contains("[chat] " + text);
    }

    Block block(int x, int y, int z) {
        return steve.level().getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    ItemFrame frame() {
        for (Entity entity : steve.level().getAllEntities()) {
            if (entity instanceof ItemFrame frame) {
                return frame;
            }
        }
        return null;
    }
}
