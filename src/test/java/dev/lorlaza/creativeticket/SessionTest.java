/*
 * Takes a session through its life: starting from a held ticket, counting down to expiry, pausing
 * outside the range or dimension, stacking more tickets, the cooldown after an end, the lock after
 * a player hit, ending by command, and pausing on disconnect. Results are read from the boss bar
 * text, chat lines, game mode and inventory counts.
 */
package dev.lorlaza.creativeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInGame;

class SessionTest extends GameTest {
    @Test
    void ticketStartsSession() {
        game.give(new ItemStack(Items.STONE, 5));
        game.give(new ItemStack(TICKET, 2));
        // Slot 1 holds the two tickets. One is spent and the other stays selected, while the five
        // stone leave the inventory.
        game.select(1);
        assertEquals(InteractionResult.SUCCESS_SERVER, game.use());
        assertEquals(GameType.CREATIVE, steve.gameMode());
        assertEquals(TICKET, steve.getInventory().getSelectedItem().getItem());
        assertEquals(1, count(TICKET));
        assertEquals(0, count(Items.STONE));
        assertEquals("Creative Ticket Active: 10:00 (green, 100%)", StandInGame.bossBar);
        assertTrue(said("Creative Ticket started: 1 ticket(s), 10:00 of creative inside a range 300 blocks wide."));
        assertTrue(game.client.particlesMade > 0);
    }

    @Test
    void timerRunsDownAndExpires() {
        start(1, new ItemStack(Items.STONE, 5));
        game.tick(100);
        assertEquals("Creative Ticket Active: 9:55 (green, 99%)", StandInGame.bossBar);
        game.give(new ItemStack(TICKET, 3));
        // 100 plus 11899 ticks leaves one tick of the 12000, so creative still holds; the next
        // tick ends the session.
        game.tick(11899);
        assertEquals(GameType.CREATIVE, steve.gameMode());
        assertFalse(steve.hasEffect(MobEffects.SLOW_FALLING));
        game.tick(1);
        assertEquals(GameType.SURVIVAL, steve.gameMode());
        assertEquals(5, count(Items.STONE));
        assertEquals(0, count(TICKET));
        // Expiry returns the five stone and gives slow falling, and the three tickets given during
        // the session are gone as well.
        assertTrue(steve.hasEffect(MobEffects.SLOW_FALLING));
        assertTrue(said("Your Creative Ticket has ended."));
        assertEquals("none", StandInGame.bossBar);
        game.give(new ItemStack(TICKET));
        assertEquals(InteractionResult.FAIL, game.use());
    }

    @Test
    void leavingRangeOrDimensionPauses() {
        start(1, new ItemStack(Items.STONE, 5));
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER)) {
            game.tick(20);
            StandInGame.OUTPUT.clear();
            String time = timer();
            // x 200.5 is outside a range reaching 150 blocks each way from near x 0. The Nether
            // trip lands at x 0.5, so the pause there comes from the dimension alone.
            game.tp(dimension == Level.OVERWORLD ? 200.5 : 0.5, 64, 0.5, dimension);
            game.tick(100);
            assertEquals(GameType.SURVIVAL, steve.gameMode());
            assertEquals(5, count(Items.STONE));
            // The paused bar still shows the time read before leaving, so none of the 100 ticks
            // away were counted.
            assertTrue(StandInGame.bossBar.startsWith("Creative Ticket Paused: " + time + " (yellow"));
            assertTrue(said("You left the Creative Ticket range: the timer is paused."));
            game.tp(0.5, 64, 0.5, Level.OVERWORLD);
            game.tick(20);
            assertEquals(GameType.CREATIVE, steve.gameMode());
            assertEquals(0, count(Items.STONE));
            assertTrue(said("Back in the Creative Ticket range: the timer runs again."));
            assertFalse(timer().equals(time));
        }
    }

    @Test
    void secondTicketStacksOnlyInsideAndUnlocked() {
        start(3);
        game.tick(20);
        game.tp(140.5, 64, 0.5, Level.OVERWORLD);
        // x 140.5 is still inside the first range, so this use is accepted. The 11980 ticks left
        // plus 12000 for one more ticket make 23980 ticks, shown as 19:59, and the range is
        // centred here.
        assertEquals(InteractionResult.SUCCESS_SERVER, game.use());
        assertTrue(said("Creative Ticket stacked: 1 more ticket(s), 19:59 left, and a new range 300 blocks wide."));
        assertEquals(1, count(TICKET));
        // x 280.5 is outside the first range but inside the one around x 140.5, so creative stays.
        game.tp(280.5, 64, 0.5, Level.OVERWORLD);
        game.tick(1);
        assertEquals(GameType.CREATIVE, steve.gameMode());
        game.tp(400.5, 64, 0.5, Level.OVERWORLD);
        game.tick(1);
        assertEquals(InteractionResult.FAIL, game.use());
        assertTrue(said("Use extra Creative Tickets inside your active range."));
        assertEquals(1, count(TICKET));
        game.tp(280.5, 64, 0.5, Level.OVERWORLD);
        game.tick(1);
        game.hit();
        assertEquals(InteractionResult.FAIL, game.use());
        assertEquals("Creative Ticket is combat locked.", StandInGame.actionBar);
        assertEquals(1, count(TICKET));
    }

    @Test
    void cooldownRefusesTicketWithTimeLeft() {
        // Of the 2 tickets, one is spent on start. After the end, the other is refused with the
        // full 3:00 cooldown and stays in the inventory.
        start(2);
        game.command("/creativeticket end");
        assertEquals(InteractionResult.FAIL, game.use());
        assertTrue(said("Creative Ticket is cooling down: 3:00 left."));
        assertEquals(1, count(TICKET));
        assertEquals(GameType.SURVIVAL, steve.gameMode());
    }

    @Test
    void hitLocksForThirtySeconds() {
        start(1);
        game.hit();
        assertTrue(said("Hit by a player: creative is locked for 0:30."));
        assertEquals(GameType.SURVIVAL, steve.gameMode());
        // The lock lasts 600 ticks. After 599 ticks the bar still shows 10:00, because time does
        // not run while locked, and the last tick brings creative back.
        game.tick(599);
        assertEquals("Creative Ticket Combat Locked: 10:00 (red, 100%)", StandInGame.bossBar);
        assertEquals(GameType.SURVIVAL, steve.gameMode());
        game.tick(1);
        assertEquals(GameType.CREATIVE, steve.gameMode());
        assertTrue(said("Combat lock over: creative is back."));
        assertTrue(StandInGame.bossBar.startsWith("Creative Ticket Active: 10:00 (green"));
    }

    @ParameterizedTest
    @CsvSource({"/creativeticket end,Ended", "/creativeticket clear,Cleared", "/creativeticket cancel,Cleared", "/tclear,Cleared"})
    void commandsEndWithCooldown(String command, String verb) {
        start(2);
        game.command(command);
        assertTrue(said(verb + " your Creative Ticket session."));
        assertEquals(GameType.SURVIVAL, steve.gameMode());
        assertEquals("none", StandInGame.bossBar);
        assertEquals(InteractionResult.FAIL, game.use());
    }

    @Test
    void disconnectPausesAndJoinResumes() {
        start(1, new ItemStack(Items.STONE, 5));
        game.tick(20);
        // Leaving switches to survival, gives the stone back and hides the bar. The 100 ticks
        // offline are not counted, so after rejoining 11980 ticks remain, shown as 9:59 and 100
        // percent.
        game.leave(steve);
        assertEquals(GameType.SURVIVAL, steve.gameMode());
        assertEquals(5, count(Items.STONE));
        assertEquals("none", StandInGame.bossBar);
        game.tick(100);
        game.join(steve);
        assertEquals(GameType.CREATIVE, steve.gameMode());
        assertEquals("Creative Ticket Active: 9:59 (green, 100%)", StandInGame.bossBar);
    }

    /**
     * Takes the text between the first ': ' and ' (' in the boss bar, so 'Creative Ticket Paused:
     * 9:55 (yellow, 99%)' gives '9:55'.
     */
    static String timer() {
        String bar = StandInGame.bossBar;
        return bar.substring(bar.indexOf(": ") + 2, bar.indexOf(" ("));
    }
}
