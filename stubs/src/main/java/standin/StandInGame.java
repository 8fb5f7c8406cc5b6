// The stand-in game: plays Fabric Loader and Minecraft (server, two levels, Steve and Alex, the client) around the mod, firing its events where Minecraft would.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class StandInGame {
    public static final List<String> OUTPUT = new ArrayList<>();
    public static String actionBar;
    public static String bossBar = "none";
    private static String printedBossBar = "none";
    private static boolean modsLoaded;
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    private final Path worldPath;
    private final List<ServerLevel> levels = List.of(new ServerLevel(Level.OVERWORLD), new ServerLevel(Level.NETHER));
    public final ServerPlayer steve = new ServerPlayer(levels.get(0), UUID.nameUUIDFromBytes("Steve".getBytes(StandardCharsets.UTF_8)), "Steve");
    public final ServerPlayer alex = new ServerPlayer(levels.get(0), UUID.nameUUIDFromBytes("Alex".getBytes(StandardCharsets.UTF_8)), "Alex");
    public final Minecraft client = Minecraft.getInstance();
    public MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    // Steve hosts the world with cheats on, so his commands run at operator level 4.
    public int permissionLevel = 4;

    public StandInGame(Path worldPath) {
        this.worldPath = worldPath;
        loadMods();
        ItemFrame frame = new ItemFrame(levels.get(0), UUID.nameUUIDFromBytes("item_frame".getBytes(StandardCharsets.UTF_8)));
        frame.setPos(3.5, 64.0, 0.5);
        levels.get(0).addFreshEntity(frame);
        steve.setPos(0.5, 64.0, 0.5);
        alex.setPos(0.5, 64.0, 0.5);
        start();
    }

    public static void print(String line) {
        OUTPUT.add(line);
    }

    // What the players saw since the last call: chat lines, then the last action bar text and the boss bar if it changed.
    public static List<String> drain() {
        List<String> lines = new ArrayList<>(OUTPUT);
        OUTPUT.clear();
        if (actionBar != null) {
            lines.add("[actionbar] " + actionBar);
            actionBar = null;
        }
        if (!bossBar.equals(printedBossBar)) {
            lines.add("[bossbar] " + bossBar);
            printedBossBar = bossBar;
        }
        return lines;
    }

    // As Fabric Loader does: every fabric.mod.json on the classpath, the main entry points and then the client ones, once per JVM.
    private static void loadMods() {
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        Objects.requireNonNull(Items.AIR);
        try {
            List<JsonObject> mods = new ArrayList<>();
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
            for (String kind : List.of("main", "client")) {
                for (JsonObject mod : mods) {
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    for (JsonElement entrypoint : entrypoints != null && entrypoints.has(kind) ? entrypoints.getAsJsonArray(kind) : new JsonArray()) {
                        // Only string entries are read: Fabric Loader also accepts an object with
                        // value and adapter keys, and a value naming a field or method with ::,
                        // neither of which this line loads.
                        Object initializer = Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
                        if (kind.equals("main")) {
                            ((ModInitializer) initializer).onInitialize();
                        } else {
                            ((ClientModInitializer) initializer).onInitializeClient();
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not load the mods", exception);
        }
    }

    public void start() {
        // No server start event fires here, where Fabric fires SERVER_STARTING and SERVER_STARTED;
        // stop fires SERVER_STOPPING but never SERVER_STOPPED.
        server = new MinecraftServer(worldPath, levels);
        dispatcher = new CommandDispatcher<>();
        // Listeners get null where Fabric passes a CommandBuildContext for the server's
        // registries.
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, null, Commands.CommandSelection.INTEGRATED));
        join(steve);
        join(alex);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            leave(player);
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void join(ServerPlayer player) {
        if (server.getPlayerList().getPlayers().contains(player)) {
            return;
        }
        server.getPlayerList().getPlayers().add(player);
        if (player == steve) {
            client.level = new ClientLevel(steve.level().dimension());
            client.player = new LocalPlayer(client.level, steve.getUUID(), steve.getScoreboardName());
            client.connection = new ClientPacketListener(steve);
        }
        // Only this JOIN fires: Fabric also fires ServerPlayConnectionEvents.INIT before it, and
        // ClientPlayConnectionEvents.INIT and JOIN on the client when Steve joins.
        ServerPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(new ServerGamePacketListenerImpl(player), new PacketSender() { }, server));
        sync();
    }

    public void leave(ServerPlayer player) {
        if (!server.getPlayerList().getPlayers().contains(player)) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(new ServerGamePacketListenerImpl(player), server));
        player.closeContainer();
        server.getPlayerList().getPlayers().remove(player);
        if (player == steve && client.connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(client.connection, client));
            client.setScreen(null);
            client.connection = null;
            client.player = null;
            client.level = null;
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
        sync();
    }

    public void command(String line) {
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, new CommandSourceStack(steve, permissionLevel));
        } catch (CommandSyntaxException exception) {
            print("[chat] " + exception.getMessage());
        }
        sync();
    }

    public void give(ItemStack stack) {
        steve.getInventory().add(stack);
        sync();
    }

    public void select(int slot) {
        steve.getInventory().setSelectedSlot(slot);
    }

    public InteractionResult use() {
        InteractionResult result = steve.getItemInHand(HAND).getItem().use(steve.level(), steve, HAND);
        sync();
        return result;
    }

    public InteractionResult useOn(BlockPos pos, Direction face) {
        ServerLevel level = steve.level();
        ItemStack stack = steve.getItemInHand(HAND);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
        InteractionResult result = first(UseBlockCallback.EVENT, listener -> listener.interact(steve, level, HAND, hit));
        // Sneaking never skips the block's own use here, whereas Minecraft skips it when a
        // sneaking player holds an item.
        if (result == InteractionResult.PASS) {
            BlockState state = level.getBlockState(pos);
            result = state.useItemOn(stack, level, steve, HAND, hit);
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND) {
                result = state.useWithoutItem(level, steve, hit);
            }
            if (!result.consumesAction()) {
                result = place(level, stack, state.canBeReplaced() ? pos : pos.relative(face));
            }
        }
        sync();
        return result;
    }

    // A block item places its block and a bucket pours its fluid, where the target can be replaced.
    private InteractionResult place(ServerLevel level, ItemStack stack, BlockPos target) {
        Block block = stack.getItem() instanceof BlockItem blockItem ? blockItem.getBlock()
                : stack.getItem() == Items.WATER_BUCKET ? Blocks.WATER : stack.getItem() == Items.LAVA_BUCKET ? Blocks.LAVA : null;
        if (stack.isEmpty() || block == null || !level.getBlockState(target).canBeReplaced()) {
            return InteractionResult.PASS;
        }
        level.setBlockAndUpdate(target, block.defaultBlockState());
        // A bucket is never emptied here, where Minecraft swaps a poured water or lava bucket for
        // an empty bucket outside creative mode.
        if (!steve.getAbilities().instabuild && block != Blocks.WATER && block != Blocks.LAVA) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = steve.level();
        // The face is always UP here; Minecraft passes the face that was struck.
        if (first(AttackBlockCallback.EVENT, listener -> listener.interact(steve, level, HAND, pos, Direction.UP)) != InteractionResult.PASS) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        boolean broken = PlayerBlockBreakEvents.BEFORE.listeners().stream().allMatch(listener -> listener.beforeBlockBreak(level, steve, pos, state, level.getBlockEntity(pos)));
        // Fabric would then fire PlayerBlockBreakEvents.AFTER for a break or CANCELED for a
        // refusal; neither fires here.
        if (broken) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        return broken;
    }

    public InteractionResult useEntity(BlockPos pos) {
        ServerLevel level = steve.level();
        Entity target = entityAt(level, pos);
        InteractionResult result = first(UseEntityCallback.EVENT, listener -> listener.interact(steve, level, HAND, target, null));
        ItemStack stack = steve.getItemInHand(HAND);
        // A frame already holding an item is left as it is, where Minecraft turns that item a
        // step.
        if (result == InteractionResult.PASS && target instanceof ItemFrame frame && frame.getItem().isEmpty() && !stack.isEmpty()) {
            frame.setItem(stack, true);
            if (!steve.getAbilities().instabuild) {
                stack.shrink(1);
            }
            result = InteractionResult.SUCCESS_SERVER;
        }
        sync();
        return result;
    }

    private static Entity entityAt(ServerLevel level, BlockPos pos) {
        for (Entity entity : level.getAllEntities()) {
            if (entity.blockPosition().equals(pos)) {
                return entity;
            }
        }
        throw new IllegalArgumentException("no entity at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    public void tp(double x, double y, double z, ResourceKey<Level> dimension) {
        ServerLevel level = server.getLevel(dimension);
        if (level == null) {
            throw new IllegalArgumentException("no dimension " + dimension.identifier());
        }
        // Moving Steve to another dimension leaves the client's level and player as they were and
        // fires no Fabric world-change event, whereas Minecraft gives the client a new level for
        // the new dimension.
        steve.setLevel(level);
        steve.setPos(x, y, z);
    }

    // Alex hits Steve: the attack callback first, then the damage event unless Steve cannot be hurt.
    public void hit() {
        if (first(AttackEntityCallback.EVENT, listener -> listener.interact(alex, alex.level(), HAND, steve, null)) == InteractionResult.PASS
                && !steve.getAbilities().invulnerable) {
            // The listeners' verdict is dropped and Steve loses no health, whereas in Minecraft,
            // when every listener allows it, the damage goes on.
            ServerLivingEntityEvents.ALLOW_DAMAGE.listeners().stream().allMatch(listener -> listener.allowDamage(steve, new DamageSource(alex), 1.0F));
        }
        sync();
    }

    public List<ItemStack> tab() {
        List<ItemStack> stacks = new ArrayList<>();
        // Only stacks the listeners add are collected; Minecraft's tools tab also lists its own
        // items.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES).listeners().forEach(listener -> listener.modifyOutput((stack, visibility) -> stacks.add(stack)));
        return stacks;
    }

    public void openInventory() {
        // Always the survival inventory, whereas Minecraft opens its creative inventory screen for
        // a player in creative mode.
        client.setScreen(new InventoryScreen(client.player));
    }

    public AbstractSliderButton slider() {
        for (AbstractWidget widget : client.screen == null ? List.<AbstractWidget>of() : client.screen.renderables) {
            if (widget instanceof AbstractSliderButton slider) {
                return slider;
            }
        }
        return null;
    }

    // Dragging the slider: refused where no visible, active slider is on the open screen.
    public boolean slide(double value) {
        AbstractSliderButton slider = slider();
        if (slider == null || !slider.visible || !slider.active) {
            return false;
        }
        slider.setValue(value);
        sync();
        return true;
    }

    public boolean put(int index, ItemStack stack) {
        Slot slot = steve.containerMenu.slots.get(index);
        ItemStack current = slot.getItem();
        boolean placed = slot.mayPlace(stack) && (current.isEmpty() || ItemStack.isSameItemSameComponents(current, stack));
        if (placed && current.isEmpty()) {
            slot.setByPlayer(stack);
        } else if (placed) {
            // The whole count is added with no cap, where a click in Minecraft stops at the slot's
            // maximum stack size.
            current.grow(stack.getCount());
            slot.setChanged();
        }
        sync();
        return placed;
    }

    public ItemStack take(int index) {
        Slot slot = steve.containerMenu.slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(steve)) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = slot.remove(slot.getItem().getCount());
        slot.onTake(steve, taken);
        ItemStack result = taken.copy();
        // The stack goes straight into Steve's inventory, where a click in Minecraft would put it
        // on the cursor.
        steve.getInventory().add(taken);
        sync();
        return result;
    }

    public void shift(int index) {
        AbstractContainerMenu menu = steve.containerMenu;
        ItemStack moved = menu.quickMoveStack(steve, index);
        while (!moved.isEmpty() && menu.slots.get(index).getItem().getItem() == moved.getItem()) {
            moved = menu.quickMoveStack(steve, index);
        }
        sync();
    }

    public void close() {
        client.setScreen(null);
        if (client.player != null) {
            client.player.containerMenu = client.player.inventoryMenu;
        }
        steve.closeContainer();
        sync();
    }

    public List<String> show() {
        List<String> lines = new ArrayList<>();
        lines.add("game mode: %s, may fly: %s, flying: %s, flying speed: %.3f".formatted(steve.gameMode().getSerializedName(),
                steve.getAbilities().mayfly, steve.getAbilities().flying, steve.getAbilities().getFlyingSpeed()));
        lines.add("at %.1f %.1f %.1f in %s".formatted(steve.getX(), steve.getY(), steve.getZ(), steve.level().dimension().identifier()));
        List<String> inventory = new ArrayList<>();
        for (int slot = 0; slot < steve.getInventory().getContainerSize(); slot++) {
            if (!steve.getInventory().getItem(slot).isEmpty()) {
                inventory.add(slot + "=" + steve.getInventory().getItem(slot));
            }
        }
        lines.add("inventory (selected " + steve.getInventory().getSelectedSlot() + "): " + (inventory.isEmpty() ? "empty" : String.join(", ", inventory)));
        if (steve.containerMenu != steve.inventoryMenu) {
            lines.add("open menu: " + slots(steve.containerMenu));
        }
        if (client.screen != null) {
            AbstractSliderButton slider = slider();
            lines.add("screen: " + client.screen.getClass().getSimpleName()
                    + (slider == null ? "" : ", slider " + slider.getMessage().getString() + (slider.visible ? "" : " (hidden)")));
        }
        lines.add("boss bar: " + bossBar);
        lines.add("particles made: " + client.particlesMade + (client.particles.isEmpty() ? "" : ", last: " + client.particles.get(client.particles.size() - 1)));
        return lines;
    }

    private static String slots(AbstractContainerMenu menu) {
        List<String> items = new ArrayList<>();
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) {
                items.add(slot.index + "=" + slot.getItem());
            }
        }
        return items.isEmpty() ? "empty" : String.join(", ", items);
    }

    public void screenshot(Path file) throws IOException {
        if (client.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_RGB);
        client.screen.extractRenderState(new GuiGraphicsExtractor(image), 0, 0, 0.0F);
        ImageIO.write(image, "png", file.toFile());
    }

    private static <T> InteractionResult first(Event<T> event, Function<T, InteractionResult> call) {
        for (T listener : event.listeners()) {
            InteractionResult result = call.apply(listener);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    // As the server's broadcastChanges would: the client's copy of Steve's slots follows the server's.
    private void sync() {
        if (client.player == null) {
            return;
        }
        for (int slot = 0; slot < steve.getInventory().getContainerSize(); slot++) {
            client.player.getInventory().setItem(slot, steve.getInventory().getItem(slot).copy());
        }
        AbstractContainerMenu menu = client.player.containerMenu;
        if (menu != client.player.inventoryMenu && menu.slots.size() == steve.containerMenu.slots.size()) {
            for (Slot slot : menu.slots) {
                slot.set(steve.containerMenu.slots.get(slot.index).getItem().copy());
            }
        }
    }
}
