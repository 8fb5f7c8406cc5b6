/*
 * Checks that ticket state survives a server stop in creativeticket_state.json: the session and
 * its remaining ticks are written and read back, and a later cooldown survives a restart. A file
 * that cannot be parsed is kept as a .broken copy while a new file is written.
 */
package dev.lorlaza.creativeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class PersistenceTest extends GameTest {
    @Test
    void restartKeepsSessionAndCooldown() throws IOException {
        steve.getEnderChestInventory().setItem(0, new ItemStack(Items.DIAMOND, 2));
        start(1, new ItemStack(Items.STONE, 5));
        game.tick(100);
        game.stop();
        JsonObject state = JsonParser.parseString(Files.readString(dir.resolve("creativeticket_state.json"))).getAsJsonObject();
        JsonObject session = state.getAsJsonArray("sessions").get(0).getAsJsonObject();
        assertEquals(steve.getUUID().toString(), session.get("playerId").getAsString());
        // One ticket gives 12000 ticks, which is ten minutes at 20 ticks a second; after 100
        // ticks, 11900 remain.
        assertEquals(11900, session.get("ticksRemaining").getAsInt());
        game.start();
        assertEquals(GameType.CREATIVE, steve.gameMode());
        // 11900 ticks is 595 seconds, shown as 9:55. 11900 of 12000 is 99.2 percent, shown as 99.
        assertEquals("Creative Ticket Active: 9:55 (green, 99%)", StandInGame.bossBar);
        steve.getEnderChestInventory().setItem(1, new ItemStack(Items.DIAMOND, 5));
        game.command("/creativeticket end");
        // Ending gives back the five stone taken at start, keeps the two diamonds that were in the
        // ender chest beforehand and removes the five added during the session.
        assertEquals(5, count(Items.STONE));
        assertEquals(2, steve.getEnderChestInventory().getItem(0).getCount());
        assertTrue(steve.getEnderChestInventory().getItem(1).isEmpty());
        game.restart();
        game.give(new ItemStack(TICKET));
        assertEquals(InteractionResult.FAIL, game.use());
        assertTrue(said("Creative Ticket is cooling down: 3:00 left."));
    }

    @Test
    void unreadableStateIsKeptAside() throws IOException {
        game.stop();
        Path state = dir.resolve("creativeticket_state.json");
        Files.writeString(state, "{\"sessions\": [");
        game.start();
        start(1);
        game.stop();
        assertEquals("{\"sessions\": [", Files.readString(dir.resolve("creativeticket_state.json.broken")));
        assertTrue(Files.readString(state).contains(steve.getUUID().toString()));
    }
}
