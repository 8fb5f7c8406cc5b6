/*
 * Registers the ticket item, the crafter block with its item, the crafter menu type and the
 * boundary particle as static fields when the class loads. onInitialize then sets up networking,
 * the creative tab, commands and server event hooks. Each event hook forwards to
 * CreativeTicketManager: ticks, server stop, join and disconnect, player-against-player hits, and
 * the use, attack and break checks made on the server side. Commands either put a ticket or
 * crafter into the caller's inventory or end the caller's session through one manager call.
 */
package dev.lorlaza.creativeticket;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreativeTicketMod implements ModInitializer {
    /**
     * Namespace for every id built by id() and the name of the logger.
     */
    public static final String MOD_ID = "creativeticket";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Static registration runs during class initialization, so these entries exist before
     * onInitialize is called. The factory receives the key so the properties can carry it through
     * setId before the item is built. Stacks hold up to 16.
     */
    public static final Item CREATIVE_TICKET = registerItem(
            "creative_ticket",
            key -> new CreativeTicketItem(new Item.Properties().setId(key).stacksTo(16).rarity(Rarity.RARE))
    );
    /**
     * Destroy time is 4.0 and explosion resistance 8.0. registerBlock also registers a plain
     * BlockItem under the same id, and new ItemStack(ULTRA_CRAFTER) resolves to that item.
     */
    public static final Block ULTRA_CRAFTER = registerBlock(
            "ultra_crafter",
            key -> new UltraCrafterBlock(BlockBehaviour.Properties.of()
                    .setId(key)
                    .mapColor(MapColor.DIAMOND)
                    .strength(4.0F, 8.0F)
                    .sound(SoundType.METAL)
                    )
    );
    /**
     * The menu type carries no extra opening data. The Unit codec writes nothing, and the
     * client-side factory ignores data, building the same UltraCrafterMenu that the server-side
     * provider builds.
     */
    public static final ExtendedMenuType<UltraCrafterMenu, Unit> ULTRA_CRAFTER_MENU = Registry.register(BuiltInRegistries.MENU, id("ultra_crafter"), new ExtendedMenuType<>(
            (containerId, inventory, data) -> new UltraCrafterMenu(containerId, inventory),
            StreamCodec.unit(Unit.INSTANCE)
    ));
    /**
     * The true argument is the always-spawn flag of Fabric's simple particle type.
     */
    public static final SimpleParticleType BOUNDARY_PARTICLE = Registry.register(
            BuiltInRegistries.PARTICLE_TYPE,
            id("boundary"),
            FabricParticleTypes.simple(true)
    );

    /**
     * Builds an id in this mod's namespace; for example, id("boundary") gives
     * creativeticket:boundary.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        registerNetworking();
        registerCreativeTab();
        registerCommands();
        registerEvents();
        LOGGER.info("Creative Ticket ready.");
    }

    /**
     * Creates the item key and passes it to the factory. It registers the built item under that
     * same key and returns the instance the registry hands back.
     */
    private static Item registerItem(String path, ItemFactory factory) {
        Identifier id = id(path);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        return Registry.register(BuiltInRegistries.ITEM, key, factory.create(key));
    }

    private static Block registerBlock(String path, BlockFactory factory) {
        Identifier id = id(path);
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, id);
        // The block is registered first because its BlockItem holds the block reference. Both use
        // one id, in the block and item registries respectively.
        Block block = Registry.register(BuiltInRegistries.BLOCK, blockKey, factory.create(blockKey));
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);
        Registry.register(BuiltInRegistries.ITEM, itemKey, new BlockItem(block, new Item.Properties().setId(itemKey)));
        return block;
    }

    private static void registerCreativeTab() {
        // Appends both items to the Tools and Utilities tab and to search each time that tab's
        // contents are built.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES)
                .register(output -> {
            output.accept(new ItemStack(CREATIVE_TICKET), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            output.accept(new ItemStack(ULTRA_CRAFTER), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        });
    }

    private static void registerNetworking() {
        // Flight-speed requests travel from client to server and state updates from server to
        // client. Each type must be registered with its codec in the matching direction before a
        // payload of it can be sent or received.
        PayloadTypeRegistry.serverboundPlay().register(
                CreativeTicketNetworking.FlightSpeedPayload.TYPE,
                CreativeTicketNetworking.FlightSpeedPayload.CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
                CreativeTicketNetworking.FlightSpeedStatePayload.TYPE,
                CreativeTicketNetworking.FlightSpeedStatePayload.CODEC
        );
        // execute queues the manager call as a task on the server. No range is checked here; the
        // raw float from the client goes straight to setFlightSpeedMultiplier.
        ServerPlayNetworking.registerGlobalReceiver(
                CreativeTicketNetworking.FlightSpeedPayload.TYPE,
                (payload, context) -> context.server().execute(() -> CreativeTicketManager.setFlightSpeedMultiplier(context.player(), payload.multiplier()))
        );
    }

    private static void registerCommands() {
        // Only the three give subcommands require gamemaster permission. end, clear, cancel and
        // the root tclear are open to any player. Each of these calls
        // CreativeTicketManager.end(player, false); end sends the end message key and the other
        // three send the clear key.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(Commands.literal("creativeticket")
                    .then(Commands.literal("give").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(context -> {
                // getPlayerOrException makes the command fail with an error when the source is not
                // a player, such as the console.
                ServerPlayer player = context.getSource().getPlayerOrException();
                player.getInventory().add(new ItemStack(CREATIVE_TICKET));
                // Marks the inventory as changed after the stack is added.
                player.getInventory().setChanged();
                context.getSource().sendSuccess(() -> Component.translatable("commands.creativeticket.give"), false);
                // Returning 1 reports one success to Brigadier.
                return 1;
            }))
                    .then(Commands.literal("givecrafter").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                player.getInventory().add(new ItemStack(ULTRA_CRAFTER));
                player.getInventory().setChanged();
                context.getSource().sendSuccess(() -> Component.translatable("commands.creativeticket.give_crafter"), false);
                return 1;
            }))
                    .then(Commands.literal("giveultracrafter").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                player.getInventory().add(new ItemStack(ULTRA_CRAFTER));
                player.getInventory().setChanged();
                context.getSource().sendSuccess(() -> Component.translatable("commands.creativeticket.give_crafter"), false);
                return 1;
            }))
                    .then(Commands.literal("end").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                CreativeTicketManager.end(player, false);
                context.getSource().sendSuccess(() -> Component.translatable("commands.creativeticket.end"), false);
                return 1;
            }))
                    .then(Commands.literal("clear").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                CreativeTicketManager.end(player, false);
                context.getSource().sendSuccess(() -> Component.translatable("commands.creativeticket.clear"), false);
                return 1;
            }))
                    .then(Commands.literal("cancel").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                CreativeTicketManager.end(player, false);
                context.getSource().sendSuccess(() -> Component.translatable("commands.creativeticket.clear"), false);
                return 1;
            })));
            // tclear is a separate root command with the same effect as /creativeticket clear.
            dispatcher.register(Commands.literal("tclear").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                CreativeTicketManager.end(player, false);
                context.getSource().sendSuccess(() -> Component.translatable("commands.creativeticket.clear"), false);
                return 1;
            }));
        });
    }

    private static void registerEvents() {
        // The manager's tick runs once at the end of every server tick. saveState runs when the
        // server begins stopping.
        ServerTickEvents.END_SERVER_TICK.register(CreativeTicketManager::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(CreativeTicketManager::saveState);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> CreativeTicketManager.onJoin(handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> CreativeTicketManager.onDisconnect(handler.getPlayer()));
        // This hook always returns true, so it never cancels damage; it only reports
        // player-against-player hits. Because getEntity gives the responsible entity, a projectile
        // whose owner is a player also counts. A melee hit can reach onCombatHit through
        // AttackEntityCallback below as well.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer target && source.getEntity() instanceof ServerPlayer attacker) {
                CreativeTicketManager.onCombatHit(target, attacker);
            }
            return true;
        });

        // On the client this returns PASS, so the client acts normally and the server decides. On
        // the server, FAIL cancels the use when the manager asks, and PASS lets later handlers and
        // vanilla run.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            if (CreativeTicketManager.shouldBlockUse(serverPlayer, hand, hitResult)) {
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        // Same client/server split as block use. FAIL stops the interaction with the entity when
        // shouldBlockEntityUse returns true.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            return CreativeTicketManager.shouldBlockEntityUse(serverPlayer, entity, hand) ? InteractionResult.FAIL : InteractionResult.PASS;
        });

        // Left-clicking a block is refused wherever canEdit is false. The break hook below applies
        // the same rule when a break completes.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            return CreativeTicketManager.canEdit(serverPlayer, pos) ? InteractionResult.PASS : InteractionResult.FAIL;
        });

        // Always returns PASS, so the attack goes ahead; this hook only records hits between
        // players.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (!level.isClientSide() && player instanceof ServerPlayer attacker && entity instanceof ServerPlayer target) {
                CreativeTicketManager.onCombatHit(target, attacker);
            }
            return InteractionResult.PASS;
        });

        // Returning false from BEFORE cancels the break. Client-side calls return true and leave
        // the decision to the server.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return true;
            }
            return CreativeTicketManager.canEdit(serverPlayer, pos);
        });
    }

    /**
     * Taking the key lets an item be built with its registry id already set in its properties.
     */
    @FunctionalInterface
    private interface ItemFactory {
        Item create(ResourceKey<Item> key);
    }

    @FunctionalInterface
    private interface BlockFactory {
        Block create(ResourceKey<Block> key);
    }
}
