/*
 * Checks the client side of a session: the inventory fly-speed slider, which is hidden and does
 * nothing outside a session, and the boundary particles sent at start and again on each 20-tick
 * resend.
 */
package dev.lorlaza.creativeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorlaza.creativeticket.client.BoundaryParticle;

import net.minecraft.client.particle.Particle;

import org.junit.jupiter.api.Test;

class ClientTest extends GameTest {
    @Test
    void flightSpeedSliderWorksOnlyInSession() {
        game.openInventory();
        assertFalse(game.slider().visible);
        assertFalse(game.slide(1.0));
        start(1);
        game.tick(1);
        assertTrue(game.slide(0.5));
        // A slider value of 0.5 gives 0.275, which is 5.5 times the default flying speed of 0.05
        // and matches the 5.5x label. Leaving restores 0.05, and rejoining applies 0.275 again.
        assertEquals(0.275F, steve.getAbilities().getFlyingSpeed(), 1e-6F);
        game.leave(steve);
        assertEquals(0.05F, steve.getAbilities().getFlyingSpeed(), 1e-6F);
        game.join(steve);
        assertEquals(0.275F, steve.getAbilities().getFlyingSpeed(), 1e-6F);
        game.openInventory();
        assertTrue(game.slider().visible);
        assertEquals("Ticket fly speed: 5.5x", game.slider().getMessage().getString());
    }

    @Test
    void boundaryParticlesReachClient() {
        start(1);
        assertFalse(game.client.particles.isEmpty());
        for (Particle particle : game.client.particles) {
            assertInstanceOf(BoundaryParticle.class, particle);
            assertTrue(particle.toString().contains("creativeticket:boundary"));
        }
        // With the counter reset, ticks 1 to 19 must spawn nothing and tick 20 must spawn the next
        // outline.
        game.client.particlesMade = 0;
        game.tick(19);
        assertEquals(0, game.client.particlesMade);
        game.tick(1);
        assertTrue(game.client.particlesMade > 0);
    }
}
