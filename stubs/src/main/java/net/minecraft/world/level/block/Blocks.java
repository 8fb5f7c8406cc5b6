// Stands in for Minecraft's Blocks: the few vanilla blocks that the stand-in game offers.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Every entry is a plain Block; Minecraft uses subclasses such as ChestBlock and TntBlock for
 * these.
 */
public class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().replaceable());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().replaceable());
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().replaceable());
    public static final Block TNT = register("tnt", BlockBehaviour.Properties.of());
    public static final Block CHEST = register("chest", BlockBehaviour.Properties.of());

    private static Block register(String path, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(path), new Block(properties));
    }
}
