/*
 * Checks what the mod's entry points set up: the registry names of the ticket and crafter items,
 * the contents of the creative tab, the client particle provider, and the give commands with their
 * permission check.
 */
package dev.lorlaza.creativeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorlaza.creativeticket.client.BoundaryParticle;

import java.util.List;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class LoadingTest extends GameTest {
    static final Item CRAFTER = CreativeTicketMod.ULTRA_CRAFTER.asItem();

    @Test
    void entryPointsRegisterItemsAndTab() {
        assertEquals("creativeticket:creative_ticket", BuiltInRegistries.ITEM.getKey(TICKET).toString());
        assertEquals("creativeticket:ultra_crafter", BuiltInRegistries.ITEM.getKey(CRAFTER).toString());
        // The tab must hold exactly these two items in this order, with the ticket first.
        assertEquals(List.of(TICKET, CRAFTER), game.tab().stream().map(ItemStack::getItem).toList());
        assertInstanceOf(BoundaryParticle.Provider.class, ParticleProviderRegistry.getInstance().get(CreativeTicketMod.BOUNDARY_PARTICLE));
    }

    @Test
    void giveCommandsGiveTheirItem() {
        game.command("/creativeticket give");
        assertTrue(said("Gave you a Creative Ticket."));
        assertEquals(1, count(TICKET));
        game.command("/creativeticket givecrafter");
        assertTrue(said("Gave you an Ultra Crafter."));
        assertEquals(1, count(CRAFTER));
        // giveultracrafter gives another crafter and prints the same line as givecrafter, so that
        // line appears twice.
        game.command("/creativeticket giveultracrafter");
        assertEquals(2, count(CRAFTER));
        assertEquals(2, StandInGame.OUTPUT.stream().filter(line -> line.equals("[chat] Gave you an Ultra Crafter.")).count());
        // At permission level 0 every give command is unknown. The counts stay at 1 ticket and 2
        // crafters, so nothing more was given.
        game.permissionLevel = 0;
        for (String give : List.of("give", "givecrafter", "giveultracrafter")) {
            game.command("/creativeticket " + give);
            assertTrue(said("Unknown or incomplete command: creativeticket " + give));
        }
        assertEquals(1, count(TICKET));
        assertEquals(2, count(CRAFTER));
    }
}
