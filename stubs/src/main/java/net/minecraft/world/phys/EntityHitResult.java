// Stands in for Minecraft's EntityHitResult: the stand-in game passes none, as Minecraft does for a plain interaction.
package net.minecraft.world.phys;

/**
 * Holds no entity or location, unlike Minecraft's.
 */
public class EntityHitResult {
}
