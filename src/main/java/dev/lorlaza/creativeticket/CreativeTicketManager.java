/*
 * Runs timed ticket sessions that put a player into creative mode inside ranges centred where
 * tickets were spent, counting the timer down only while the player is inside a range and not
 * combat locked. Starting a session records the player's item counts, ender chest, game mode and
 * flying speed. While in ticket creative the real inventory is stashed in the session and swapped
 * back whenever the player leaves the range, is hit, disconnects or the session finishes. Use
 * hooks limit what may be placed and record containers, item frames and fluid placements so that
 * finishing can trim them back. Sessions and per-player cooldowns sit in static maps that are
 * loaded lazily from a JSON file in the world folder and rewritten to it after each change.
 */
package dev.lorlaza.creativeticket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;

public final class CreativeTicketManager {
    /**
     * Each ticket adds 150 to the half size of the new range, so spending 2 tickets gives a half
     * size of 300, which the start message reports as a span of 600.
     */
    private static final int HALF_SIZE_PER_TICKET = 150;
    /**
     * Countdown per ticket in server ticks; at 50 ms per tick, 12,000 ticks is 10 minutes.
     */
    static final int TICKS_PER_TICKET = 12_000;
    static final float NORMAL_FLYING_SPEED = 0.05F;
    /**
     * Cooldown length in ticks, turned into wall-clock milliseconds below (3,600 × 50 = 180,000
     * ms). Cooldowns are stored as epoch times, so they run out in real time even while the server
     * is down.
     */
    private static final int COOLDOWN_TICKS = 3_600;
    /**
     * Added on each qualifying hit rather than reset, so hits on separate ticks stack up (two hits
     * give 1,200 ticks).
     */
    private static final int COMBAT_LOCK_TICKS = 600;
    private static final float MIN_FLIGHT_SPEED_MULTIPLIER = 1.0F;
    private static final float MAX_FLIGHT_SPEED_MULTIPLIER = 10.0F;
    private static final long MILLIS_PER_TICK = 50L;
    private static final long COOLDOWN_MILLIS = COOLDOWN_TICKS * MILLIS_PER_TICK;
    private static final long COMBAT_LOCK_MILLIS = COMBAT_LOCK_TICKS * MILLIS_PER_TICK;
    /**
     * Spacing of the denser ring drawn at the player's height, against the 24-block spacing used
     * for the wall grid.
     */
    private static final int SLICE_PARTICLE_STEP = 6;
    private static final int WALL_GRID_STEP = 24;
    /**
     * Shared cap on particles for one outline pass over all of a session's ranges.
     */
    private static final int OUTLINE_PARTICLE_LIMIT = 780;
    /**
     * Squared distance (262,144) so the per-particle check avoids a square root; points farther
     * than 512 blocks are skipped.
     */
    private static final double OUTLINE_VISIBILITY_DISTANCE_SQUARED = 512.0 * 512.0;
    /**
     * 45 seconds of slow falling at 20 ticks per second.
     */
    private static final int SAFE_LANDING_TICKS = 45 * 20;
    /**
     * Upper bound on positions one flood fill may visit, so a large connected body of fluid cannot
     * stall the finish.
     */
    private static final int FLUID_CLEAR_LIMIT = 4096;
    private static final String STATE_FILE_NAME = "creativeticket_state.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One session per player UUID. Entries stay here while the player is offline, so a session
     * survives a disconnect and picks up again on join.
     */
    private static final Map<UUID, CreativeTicketSession> SESSIONS = new HashMap<>();
    /**
     * Epoch milliseconds when each player's cooldown ends; entries are pruned once passed.
     */
    private static final Map<UUID, Long> COOLDOWN_EXPIRES_AT = new HashMap<>();
    /**
     * Set by the first call to ensureStateLoaded and cleared by saveState, so the file is read
     * again for the next server.
     */
    private static boolean stateLoaded;
    /**
     * Set before each write attempt and cleared only when the write succeeds, so a failed write is
     * retried on the next change.
     */
    private static boolean stateDirty;

    private CreativeTicketManager() {
    }

    /**
     * Returns true when tickets were consumed. An active session with time left is extended in
     * place; a leftover session with no time left is finished first, which also sets a cooldown,
     * so this call then refuses at the cooldown check.
     */
    public static boolean start(ServerPlayer player, int ticketsToUse) {
        MinecraftServer server = player.level().getServer();
        ensureStateLoaded(server);
        long now = System.currentTimeMillis();
        // Zero or negative requests count as one ticket.
        int ticketCount = Math.max(1, ticketsToUse);
        int halfSize = HALF_SIZE_PER_TICKET * ticketCount;
        CreativeTicketSession activeSession = SESSIONS.get(player.getUUID());
        if (activeSession != null) {
            if (activeSession.ticksRemaining > 0) {
                // Extra tickets only stack from inside the current range, which keeps the ranges
                // of one session touching or overlapping.
                if (!activeSession.isInside(player.level().dimension(), player.getX(), player.getY(), player.getZ())) {
                    player.sendSystemMessage(Component.translatable("message.creativeticket.stack_outside"));
                    player.sendOverlayMessage(Component.literal("Use extra tickets inside the active range."));
                    return false;
                }
                if (activeSession.combatLockTicks > 0) {
                    player.sendOverlayMessage(Component.literal("Creative Ticket is combat locked."));
                    return false;
                }
                addTicketsToSession(player, activeSession, ticketCount, halfSize, now);
                return true;
            }
            // Removed from the map before finish so the write inside finish no longer includes it.
            SESSIONS.remove(player.getUUID());
            finish(server, player, activeSession, true, true);
        }
        long cooldownExpiresAt = COOLDOWN_EXPIRES_AT.getOrDefault(player.getUUID(), 0L);
        if (cooldownExpiresAt > now) {
            int cooldownTicks = ticksUntil(cooldownExpiresAt, now);
            player.sendSystemMessage(Component.translatable("message.creativeticket.cooldown", formatTime(cooldownTicks)));
            player.sendOverlayMessage(Component.literal("Creative Ticket cooldown: %s".formatted(formatTime(cooldownTicks))));
            return false;
        }
        // Baseline item counts are taken while the tickets are still in the inventory;
        // spendBaselineTickets then takes the spent ones off that baseline.
        CreativeTicketSession session = new CreativeTicketSession(
                player.getUUID(),
                player.level().dimension(),
                BlockPos.containing(player.position()),
                player.gameMode(),
                snapshotInventory(player),
                snapshotContainer(player.getEnderChestInventory()),
                ticketCount,
                halfSize,
                0L
        );
        // For example, 3 tickets give 36,000 ticks, shown as 30:00.
        session.ticksRemaining = TICKS_PER_TICKET * ticketCount;
        session.previousFlyingSpeed = player.getAbilities().getFlyingSpeed();
        spendBaselineTickets(session, ticketCount);
        // Tickets are taken from the live inventory before enterTicketCreative stashes it, so the
        // stash and the baseline agree on what is left.
        removeTicketsFromInventory(player, session, ticketCount);
        SESSIONS.put(player.getUUID(), session);
        // Stashes the survival inventory, switches to creative and applies the stored flight
        // multiplier.
        enterTicketCreative(player, session);
        updateBossBar(player, session, true);
        player.sendSystemMessage(Component.translatable(
                "message.creativeticket.started",
                ticketCount,
                formatTime(session.ticksRemaining),
                halfSize * 2
        ));
        player.sendOverlayMessage(Component.literal("Creative Ticket: %s".formatted(formatTime(session.ticksRemaining))));
        spawnOutline(player, session);
        // Persists immediately so the session and its snapshots survive a crash.
        markStateDirty(server);
        return true;
    }

    /**
     * Extends an existing session: adds time, adds a new range centred on the player and takes the
     * tickets. Here the inventory is usually stashed, so the live removal finds the tickets held
     * in creative and any shortfall comes out of the stash.
     */
    private static void addTicketsToSession(ServerPlayer player, CreativeTicketSession session, int ticketCount, int halfSize, long now) {
        session.ticksRemaining += TICKS_PER_TICKET * ticketCount;
        session.addRange(BlockPos.containing(player.position()), ticketCount, halfSize);
        spendBaselineTickets(session, ticketCount);
        removeTicketsFromInventory(player, session, ticketCount);
        enterTicketCreative(player, session);
        updateBossBar(player, session, true);
        player.sendSystemMessage(Component.translatable(
                "message.creativeticket.stacked",
                ticketCount,
                formatTime(session.ticksRemaining),
                halfSize * 2
        ));
        player.sendOverlayMessage(Component.literal("Creative Ticket: %s".formatted(formatTime(session.ticksRemaining))));
        spawnOutline(player, session);
        markStateDirty(player.level().getServer());
    }

    private static void spendBaselineTickets(CreativeTicketSession session, int ticketCount) {
        // The baseline is the count of each item the player may keep at finish. Spent tickets come
        // off it, floored at 0, and computeIfPresent adds no entry when the player had none.
        session.baseline.computeIfPresent(CreativeTicketMod.CREATIVE_TICKET, (item, count) -> Math.max(0, count - ticketCount));
    }

    /**
     * Runs once per server tick. It prunes expired cooldowns, then for each session lowers the
     * combat lock even while the player is offline, finishes expired sessions for online players,
     * and counts down only inside a range while unlocked.
     */
    public static void tick(MinecraftServer server) {
        ensureStateLoaded(server);
        long now = System.currentTimeMillis();
        tickCooldowns(now, server);
        Iterator<Map.Entry<UUID, CreativeTicketSession>> iterator = SESSIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, CreativeTicketSession> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            CreativeTicketSession session = entry.getValue();
            // Read before the decrement so the tick on which the lock reaches zero can still be
            // detected below.
            boolean wasCombatLocked = session.combatLockTicks > 0;
            if (session.combatLockTicks > 0) {
                session.combatLockTicks--;
            }
            // An expired session whose player is offline stays in the map until the player is next
            // seen online, because finish needs the player to restore items.
            if (session.ticksRemaining <= 0) {
                if (player != null) {
                    finish(server, player, session, true, true);
                    iterator.remove();
                }
                continue;
            }
            if (player == null) {
                continue;
            }
            boolean inside = session.isInside(player.level().dimension(), player.getX(), player.getY(), player.getZ());
            // True only on the single tick the lock ran out, so the unlock message is sent once.
            boolean combatUnlocked = wasCombatLocked && session.combatLockTicks <= 0;
            // On the tick the lock expires, the counter is already zero, so the countdown resumes
            // on that same tick.
            if (inside && session.combatLockTicks <= 0) {
                session.ticksRemaining--;
                if (session.ticksRemaining <= 0) {
                    finish(server, player, session, true, true);
                    iterator.remove();
                    continue;
                }
            }
            // Called every tick because it re-enters or leaves creative and re-checks the held
            // items on each call.
            updateGameModeForZone(player, session, inside);
            updateBossBar(player, session, inside);
            if (combatUnlocked && inside) {
                player.sendSystemMessage(Component.translatable("message.creativeticket.combat_unlocked"));
            }
            // Once per second (every 20 ticks) the overlay timer and the outline particles are
            // refreshed.
            if (server.getTickCount() % 20 == 0) {
                sendTimer(player, session, inside);
            }
            if (server.getTickCount() % 20 == 0) {
                spawnOutline(player, session);
            }
        }
    }

    /**
     * Brings a returning player back into line with their session: finishes it if time ran out
     * while they were away, otherwise reapplies the game mode, boss bar, timer and outline for
     * where they stand now.
     */
    public static void onJoin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        ensureStateLoaded(server);
        CreativeTicketSession session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return;
        }
        if (session.ticksRemaining <= 0) {
            SESSIONS.remove(player.getUUID());
            finish(server, player, session, true, true);
            return;
        }
        boolean inside = session.isInside(player.level().dimension(), player.getX(), player.getY(), player.getZ());
        updateGameModeForZone(player, session, inside);
        updateBossBar(player, session, inside);
        sendTimer(player, session, inside);
        spawnOutline(player, session);
    }

    /**
     * Restores the survival inventory and previous game mode before the player's data is saved on
     * logout, while the session itself stays in the map. The countdown pauses because tick skips
     * players who are not online.
     */
    public static void onDisconnect(ServerPlayer player) {
        CreativeTicketSession session = SESSIONS.get(player.getUUID());
        if (session != null) {
            removeBossBarPlayer(player, session);
            leaveTicketCreative(player, session, false);
            markStateDirty(player.level().getServer());
        }
    }

    /**
     * Ends the session at once. The expired flag only controls slow falling and the end messages;
     * a cooldown is applied either way.
     */
    public static void end(ServerPlayer player, boolean expired) {
        ensureStateLoaded(player.level().getServer());
        CreativeTicketSession session = SESSIONS.remove(player.getUUID());
        if (session != null) {
            finish(player.level().getServer(), player, session, expired, true);
        }
    }

    /**
     * Finishes online players without slow falling or cooldown. Sessions of offline players are
     * removed from the map without finish being called for them.
     */
    public static void endAll(MinecraftServer server) {
        ensureStateLoaded(server);
        for (CreativeTicketSession session : SESSIONS.values()) {
            ServerPlayer player = server.getPlayerList().getPlayer(session.playerId);
            if (player != null) {
                finish(server, player, session, false, false);
            }
        }
        SESSIONS.clear();
        markStateDirty(server);
    }

    /**
     * Moves online players out of ticket creative so the stashed flag is false in what is written,
     * removes boss bars, forces one write and then empties the in-memory state so the next
     * ensureStateLoaded reads the file again.
     */
    public static void saveState(MinecraftServer server) {
        ensureStateLoaded(server);
        for (CreativeTicketSession session : SESSIONS.values()) {
            ServerPlayer player = server.getPlayerList().getPlayer(session.playerId);
            if (player != null) {
                leaveTicketCreative(player, session, false);
            }
            removeBossBar(session);
        }
        // Forces the write even if nothing was marked since the last save.
        stateDirty = true;
        writeState(server);
        SESSIONS.clear();
        COOLDOWN_EXPIRES_AT.clear();
        stateLoaded = false;
        stateDirty = false;
    }

    /**
     * Players without a session are not limited; others may only edit positions inside one of
     * their ranges in the session's dimension.
     */
    public static boolean canEdit(ServerPlayer player, BlockPos pos) {
        CreativeTicketSession session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return true;
        }
        boolean allowed = session.contains(pos, player.level().dimension());
        if (!allowed) {
            player.sendOverlayMessage(Component.literal("Outside Creative Ticket range."));
        }
        return allowed;
    }

    /**
     * Returns true to cancel a block use. Along the way it records container contents and fluid
     * placements inside the range so finish can undo creative changes.
     */
    public static boolean shouldBlockUse(ServerPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        CreativeTicketSession session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return false;
        }
        ServerLevel level = player.level();
        BlockPos clicked = hitResult.getBlockPos();
        boolean clickedInside = session.contains(clicked, level.dimension());
        // The first snapshot of a container clicked inside the range is kept, so later clicks
        // don't replace the pre-session contents.
        if (clickedInside) {
            trackContainer(session, level, clicked);
        }
        ItemStack stack = player.getItemInHand(hand);
        // Tickets are let through inside the range so a use there can stack more time.
        if (stack.getItem() == CreativeTicketMod.CREATIVE_TICKET) {
            if (!clickedInside) {
                player.sendOverlayMessage(Component.literal("Use extra tickets inside the active range."));
                return true;
            }
            return false;
        }
        // Creative power needs the clicked block inside the range and no combat lock.
        boolean creativePowerActive = clickedInside && session.combatLockTicks <= 0;
        // A held stack larger than the session-start count of that item is treated as
        // creative-supplied; for example, a baseline of 10 stone and 64 held counts as above.
        boolean aboveBaseline = isAboveBaseline(session, stack);
        // While the inventory is stashed, any held item that is not an allowed block is refused.
        if (session.inventoryStashed && !stack.isEmpty() && !isAllowedTicketCreativeItem(session, stack)) {
            player.sendOverlayMessage(Component.literal("Creative Ticket only allows safe building blocks."));
            return true;
        }
        if (aboveBaseline) {
            if (!creativePowerActive) {
                player.sendOverlayMessage(Component.literal("Creative Ticket is locked."));
                return true;
            }
            if (!isAllowedTicketCreativeItem(session, stack)) {
                player.sendOverlayMessage(Component.literal("Creative Ticket only allows building blocks."));
                return true;
            }
        }
        // Block items land on the face of the clicked block unless it is replaceable, so the range
        // check uses the position the block will actually occupy.
        BlockPos target = clicked;
        if (stack.getItem() instanceof BlockItem) {
            target = getPlacementTarget(level, clicked, hitResult.getDirection());
        }
        if (!session.contains(target, player.level().dimension())) {
            player.sendOverlayMessage(Component.literal("Outside Creative Ticket range."));
            return true;
        }
        // Runs before the bucket empties, so the target and its neighbours are recorded while they
        // are not yet sources.
        if (isFluidBucket(stack)) {
            trackFluidOrigin(session, level, target);
        }
        if (aboveBaseline && stack.getItem() instanceof BlockItem blockItem && isStorageBlock(blockItem.getBlock())) {
            session.containerBaselines.putIfAbsent(target.immutable(), new ArrayList<>());
        }
        return false;
    }

    /**
     * Returns true to cancel use on an entity. The entity must be inside the range, and an item
     * frame's current item is recorded the first time it is touched.
     */
    public static boolean shouldBlockEntityUse(ServerPlayer player, Entity entity, InteractionHand hand) {
        CreativeTicketSession session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return false;
        }
        if (!session.isInside(entity.level().dimension(), entity.getX(), entity.getY(), entity.getZ())) {
            player.sendOverlayMessage(Component.literal("Outside Creative Ticket range."));
            return true;
        }
        if (entity instanceof ItemFrame itemFrame) {
            // putIfAbsent keeps the frame's contents from before its first use in the session.
            session.itemFrameBaselines.putIfAbsent(itemFrame.getUUID(), itemFrame.getItem().copy());
        }
        ItemStack stack = player.getItemInHand(hand);
        // Unlike the block-use check, tickets are exempted here explicitly because this path has
        // no earlier ticket branch.
        if (session.inventoryStashed && !stack.isEmpty() && stack.getItem() != CreativeTicketMod.CREATIVE_TICKET && !isAllowedTicketCreativeItem(session, stack)) {
            player.sendOverlayMessage(Component.literal("Creative Ticket only allows safe building blocks."));
            return true;
        }
        if (isAboveBaseline(session, stack)) {
            if (session.combatLockTicks > 0) {
                player.sendOverlayMessage(Component.literal("Creative Ticket is locked."));
                return true;
            }
            if (!isAllowedTicketCreativeItem(session, stack)) {
                player.sendOverlayMessage(Component.literal("Creative Ticket only allows building blocks."));
                return true;
            }
        }
        return false;
    }

    /**
     * Combat lock applies at most once per server tick per target, so many hits in one tick add
     * only 600 ticks. A null server uses tick 0 as the key.
     */
    public static void onCombatHit(ServerPlayer target, ServerPlayer attacker) {
        if (target == attacker) {
            return;
        }
        CreativeTicketSession session = SESSIONS.get(target.getUUID());
        if (session == null) {
            return;
        }
        MinecraftServer server = target.level().getServer();
        int tick = server == null ? 0 : server.getTickCount();
        if (session.lastCombatLockTick == tick) {
            return;
        }
        session.lastCombatLockTick = tick;
        session.combatLockTicks += COMBAT_LOCK_TICKS;
        // Slow falling is applied first because leaving creative drops the player's flight and
        // they may be in the air.
        grantSafeLanding(target);
        leaveTicketCreative(target, session, false);
        target.sendSystemMessage(Component.translatable("message.creativeticket.combat_locked", formatTime(session.combatLockTicks)));
        target.sendOverlayMessage(Component.literal("Creative Ticket combat lock: %s".formatted(formatTime(session.combatLockTicks))));
        markStateDirty(server);
    }

    /**
     * Changes the multiplier only while ticket creative is active, meaning inside a range,
     * unlocked and with the inventory stashed; otherwise the client is told the control is
     * inactive. For example, a request of 3 sets flying speed to 0.05 × 3 = 0.15, and 25 is
     * clamped to 10.
     */
    public static void setFlightSpeedMultiplier(ServerPlayer player, float multiplier) {
        MinecraftServer server = player.level().getServer();
        ensureStateLoaded(server);
        CreativeTicketSession session = SESSIONS.get(player.getUUID());
        if (session == null) {
            syncFlightSpeedControl(player, null, false);
            return;
        }
        boolean inside = session.isInside(player.level().dimension(), player.getX(), player.getY(), player.getZ());
        boolean active = inside && session.combatLockTicks <= 0 && session.inventoryStashed;
        if (!active) {
            syncFlightSpeedControl(player, session, false);
            return;
        }
        session.flightSpeedMultiplier = clamp(multiplier, MIN_FLIGHT_SPEED_MULTIPLIER, MAX_FLIGHT_SPEED_MULTIPLIER);
        applyTicketFlyingSpeed(player, session);
        syncFlightSpeedControl(player, session, true);
        markStateDirty(server);
    }

    /**
     * The reentered and left messages fire only on a change of activeInsideZone, while the game
     * mode is set on every call. Leaving gives slow falling once, on the crossing.
     */
    private static void updateGameModeForZone(ServerPlayer player, CreativeTicketSession session, boolean inside) {
        if (inside) {
            if (!session.activeInsideZone) {
                session.activeInsideZone = true;
                player.sendSystemMessage(Component.translatable("message.creativeticket.reentered_zone"));
            }
            if (session.combatLockTicks > 0) {
                leaveTicketCreative(player, session, false);
                return;
            }
            enterTicketCreative(player, session);
            return;
        }
        if (session.activeInsideZone) {
            session.activeInsideZone = false;
            player.sendSystemMessage(Component.translatable("message.creativeticket.left_zone"));
            grantSafeLanding(player);
        }
        leaveTicketCreative(player, session, false);
    }

    /**
     * The order matters here. Tracked storage is trimmed first, then the survival inventory and
     * game mode are restored, then the inventory and ender chest are cut back to the baseline.
     * Slow falling and messages happen only when expired.
     */
    private static void finish(MinecraftServer server, ServerPlayer player, CreativeTicketSession session, boolean expired, boolean applyCooldown) {
        cleanupTrackedStorage(server, player, session);
        leaveTicketCreative(player, session, true);
        removeBossBar(session);
        if (!session.inventoryStashed) {
            // leaveTicketCreative has just cleared the stash flag, so the restored inventory is
            // cut to baseline counts. For example, 5 tickets with 1 spent leaves a baseline of 4
            // tickets, and 4 are kept.
            trimInventoryToBaseline(player, session);
        }
        trimContainerToBaseline(player.getEnderChestInventory(), session.enderChestBaseline);
        if (expired) {
            grantSafeLanding(player);
        }
        player.getAbilities().flying = false;
        // Flight permission stays only for players who started in creative or spectator.
        player.getAbilities().mayfly = session.previousGameMode == GameType.CREATIVE || session.previousGameMode == GameType.SPECTATOR;
        player.onUpdateAbilities();
        player.containerMenu.broadcastChanges();
        if (expired) {
            player.sendSystemMessage(Component.translatable("message.creativeticket.ended"));
            player.sendOverlayMessage(Component.literal("Creative Ticket expired."));
        }
        if (applyCooldown) {
            // Wall-clock expiry, so the cooldown keeps running across restarts through the state
            // file.
            COOLDOWN_EXPIRES_AT.put(player.getUUID(), System.currentTimeMillis() + COOLDOWN_MILLIS);
        }
        markStateDirty(server);
    }

    /**
     * Boss bar state: red while combat locked, green inside a range and yellow outside. Progress
     * is ticksRemaining over maxTicks clamped to 0..1; for example, 6,000 of 12,000 gives 0.5.
     */
    private static void updateBossBar(ServerPlayer player, CreativeTicketSession session, boolean inside) {
        ServerBossEvent bossBar = ensureBossBar(player, session);
        boolean combatLocked = session.combatLockTicks > 0;
        String state = combatLocked ? "Combat Locked" : inside ? "Active" : "Paused";
        BossEvent.BossBarColor color = combatLocked ? BossEvent.BossBarColor.RED : inside ? BossEvent.BossBarColor.GREEN : BossEvent.BossBarColor.YELLOW;
        // Guards against division by zero when maxTicks is 0.
        int maxTicks = Math.max(1, session.maxTicks);
        float progress = Math.max(0.0F, Math.min(1.0F, (float) session.ticksRemaining / maxTicks));
        bossBar.setName(Component.literal("Creative Ticket %s: %s".formatted(state, formatTime(session.ticksRemaining))));
        bossBar.setColor(color);
        bossBar.setProgress(progress);
    }

    /**
     * The bar is created lazily and is not saved to the state file, so a loaded session gets a new
     * bar on its first update. The player is re-added when missing, for example after a reconnect.
     */
    private static ServerBossEvent ensureBossBar(ServerPlayer player, CreativeTicketSession session) {
        if (session.bossBar == null) {
            session.bossBar = new ServerBossEvent(
                    UUID.randomUUID(),
                    Component.literal("Creative Ticket"),
                    BossEvent.BossBarColor.GREEN,
                    BossEvent.BossBarOverlay.PROGRESS
            );
            session.bossBar.setDarkenScreen(false);
            session.bossBar.setPlayBossMusic(false);
            session.bossBar.setCreateWorldFog(false);
        }
        if (!session.bossBar.getPlayers().contains(player)) {
            session.bossBar.addPlayer(player);
        }
        session.bossBar.setVisible(true);
        return session.bossBar;
    }

    private static void removeBossBarPlayer(ServerPlayer player, CreativeTicketSession session) {
        if (session.bossBar != null) {
            session.bossBar.removePlayer(player);
        }
    }

    private static void removeBossBar(CreativeTicketSession session) {
        if (session.bossBar != null) {
            session.bossBar.removeAllPlayers();
            session.bossBar = null;
        }
    }

    /**
     * Gives 900 ticks of slow falling, clears fall distance and zeroes any downward velocity so
     * that losing flight does not cause fall damage.
     */
    private static void grantSafeLanding(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, SAFE_LANDING_TICKS, 0, false, true, true));
        player.resetFallDistance();
        if (player.getDeltaMovement().y < 0.0) {
            player.setDeltaMovement(player.getDeltaMovement().x, 0.0, player.getDeltaMovement().z);
        }
    }

    /**
     * The first call while unstashed copies every slot into the stash, empties the inventory and
     * hands back the remaining tickets in the selected slot. Later calls skip that and only
     * re-filter items and reapply creative mode and flight speed.
     */
    private static void enterTicketCreative(ServerPlayer player, CreativeTicketSession session) {
        if (!session.inventoryStashed) {
            session.survivalInventory.clear();
            session.survivalInventory.addAll(snapshotContainerSlots(player.getInventory()));
            // Pull every ticket out of the stashed inventory so they stay in hand while in creative
            int ticketCount = removeTicketsFromStacks(session.survivalInventory, 2304);
            // The ticket count is taken out of the stash before clearing, so the tickets are not
            // restored twice when leaving.
            clearContainer(player.getInventory());
            if (ticketCount > 0) {
                player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(CreativeTicketMod.CREATIVE_TICKET, ticketCount));
            }
            session.inventoryStashed = true;
        }
        // Runs on every call, so any disallowed item picked from the creative menu is removed by
        // the next tick.
        removeUnsafeTicketCreativeItems(player, session);
        if (player.gameMode() != GameType.CREATIVE) {
            player.setGameMode(GameType.CREATIVE);
        }
        applyTicketFlyingSpeed(player, session);
        syncFlightSpeedControl(player, session, true);
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    /**
     * Swaps the stash back into the inventory and carries over whatever tickets the player holds
     * in creative. The game mode is restored when the player is in creative, or always when
     * finishing.
     */
    private static void leaveTicketCreative(ServerPlayer player, CreativeTicketSession session, boolean finishing) {
        syncFlightSpeedControl(player, session, false);
        if (session.inventoryStashed) {
            // Counted before clearing so tickets held in creative, and none spent in the meantime,
            // return with the survival items.
            int ticketCount = countTickets(player.getInventory());
            clearContainer(player.getInventory());
            restoreContainerSlots(player.getInventory(), session.survivalInventory);
            if (ticketCount > 0) {
                player.getInventory().add(new ItemStack(CreativeTicketMod.CREATIVE_TICKET, ticketCount));
            }
            session.survivalInventory.clear();
            session.inventoryStashed = false;
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
        // Outside a finish, a player who is not in creative is left in their current mode.
        if (player.gameMode() == GameType.CREATIVE || finishing) {
            player.setGameMode(session.previousGameMode);
        }
        restorePreviousFlyingSpeed(player, session);
    }

    public static boolean isTicketCreative(ServerPlayer player) {
        CreativeTicketSession session = SESSIONS.get(player.getUUID());
        return session != null && session.inventoryStashed;
    }

    /**
     * Clamps the stored multiplier to 1..10 and writes it back before use, so a bad stored value
     * is corrected; 2.5 gives 0.125.
     */
    private static void applyTicketFlyingSpeed(ServerPlayer player, CreativeTicketSession session) {
        float multiplier = clamp(session.flightSpeedMultiplier, MIN_FLIGHT_SPEED_MULTIPLIER, MAX_FLIGHT_SPEED_MULTIPLIER);
        session.flightSpeedMultiplier = multiplier;
        player.getAbilities().setFlyingSpeed(NORMAL_FLYING_SPEED * multiplier);
        player.onUpdateAbilities();
    }

    private static void restorePreviousFlyingSpeed(ServerPlayer player, CreativeTicketSession session) {
        // A recorded speed of zero or less falls back to the normal 0.05.
        float speed = session.previousFlyingSpeed > 0.0F ? session.previousFlyingSpeed : NORMAL_FLYING_SPEED;
        player.getAbilities().setFlyingSpeed(speed);
        player.onUpdateAbilities();
    }

    /**
     * Tells the client whether the flight-speed control is active and its multiplier. It skips
     * sending when the session already sent the same pair, and records the pair only after a send,
     * so a client that could not receive it is tried again on the next call.
     */
    private static void syncFlightSpeedControl(ServerPlayer player, CreativeTicketSession session, boolean active) {
        float multiplier = session == null
                ? MIN_FLIGHT_SPEED_MULTIPLIER
                : clamp(session.flightSpeedMultiplier, MIN_FLIGHT_SPEED_MULTIPLIER, MAX_FLIGHT_SPEED_MULTIPLIER);
        if (session != null && session.speedControlActiveSynced == active && Float.compare(session.lastSyncedFlightSpeedMultiplier, multiplier) == 0) {
            return;
        }
        boolean sent = false;
        if (ServerPlayNetworking.canSend(player, CreativeTicketNetworking.FlightSpeedStatePayload.TYPE)) {
            ServerPlayNetworking.send(player, new CreativeTicketNetworking.FlightSpeedStatePayload(active, multiplier));
            sent = true;
        }
        if (sent && session != null) {
            session.speedControlActiveSynced = active;
            session.lastSyncedFlightSpeedMultiplier = multiplier;
        }
    }

    /**
     * Cancels item drops only while the inventory is stashed, and tells the player why.
     */
    public static boolean shouldBlockDrop(ServerPlayer player, ItemStack stack) {
        if (!isTicketCreative(player)) {
            return false;
        }
        player.sendOverlayMessage(Component.literal("Creative Ticket blocks item drops."));
        return true;
    }

    /**
     * Removes every stack that is neither a ticket nor an allowed block item, and only pushes an
     * inventory update when something was removed.
     */
    private static void removeUnsafeTicketCreativeItems(ServerPlayer player, CreativeTicketSession session) {
        boolean changed = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.getItem() != CreativeTicketMod.CREATIVE_TICKET && !isAllowedCreativeItem(stack)) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
                changed = true;
            }
        }
        if (changed) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Each expired cooldown removed triggers a state write.
     */
    private static void tickCooldowns(long now, MinecraftServer server) {
        Iterator<Map.Entry<UUID, Long>> iterator = COOLDOWN_EXPIRES_AT.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            if (entry.getValue() <= now) {
                iterator.remove();
                markStateDirty(server);
            }
        }
    }

    /**
     * Rounds up to whole ticks, so 125 ms left gives 3 ticks rather than 2.
     */
    private static int ticksUntil(long epochMillis, long now) {
        if (epochMillis <= now) {
            return 0;
        }
        return (int) Math.ceil((epochMillis - now) / (double) MILLIS_PER_TICK);
    }

    /**
     * Rounds up to whole seconds, so 21 ticks shows as 0:02, and 12,000 ticks as 10:00.
     */
    private static String formatTime(int ticks) {
        int seconds = Math.max(0, (ticks + 19) / 20);
        int minutes = seconds / 60;
        int remainder = seconds % 60;
        return "%d:%02d".formatted(minutes, remainder);
    }

    private static void sendTimer(ServerPlayer player, CreativeTicketSession session, boolean inside) {
        String status = inside ? "Creative Ticket" : "Creative Ticket paused";
        String lock = session.combatLockTicks > 0 ? " | combat %s".formatted(formatTime(session.combatLockTicks)) : "";
        player.sendOverlayMessage(Component.literal("%s: %s%s".formatted(status, formatTime(session.ticksRemaining), lock)));
    }

    /**
     * Totals per item type across all slots and ignores components, so stacks of the same item add
     * together.
     */
    private static Map<Item, Integer> snapshotInventory(ServerPlayer player) {
        Map<Item, Integer> counts = new HashMap<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        }
        return counts;
    }

    /**
     * Keeps only non-empty copies and drops slot positions, which is enough for count-based
     * trimming.
     */
    private static List<ItemStack> snapshotContainer(Container container) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty()) {
                stacks.add(stack.copy());
            }
        }
        return stacks;
    }

    /**
     * Keeps one entry per slot, with empty placeholders, so the stash can be put back slot for
     * slot.
     */
    private static List<ItemStack> snapshotContainerSlots(Container container) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            stacks.add(stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        return stacks;
    }

    /**
     * Copies on the way back so the stash list never shares stack objects with the live inventory;
     * slots past the list's end are emptied.
     */
    private static void restoreContainerSlots(Container container, List<ItemStack> stacks) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = slot < stacks.size() ? stacks.get(slot) : ItemStack.EMPTY;
            container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        container.setChanged();
    }

    private static void clearContainer(Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            container.setItem(slot, ItemStack.EMPTY);
        }
        container.setChanged();
    }

    private static int countTickets(Container container) {
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.getItem() == CreativeTicketMod.CREATIVE_TICKET) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Takes tickets from the live inventory first and any shortfall from the stash, whose stacks
     * are changed in place.
     */
    private static void removeTicketsFromInventory(ServerPlayer player, CreativeTicketSession session, int ticketCount) {
        int remaining = ticketCount;
        remaining -= removeTicketsFromContainer(player.getInventory(), remaining);
        if (remaining > 0) {
            removeTicketsFromStacks(session.survivalInventory, remaining);
        }
    }

    /**
     * Shrinks stacks in place and empties finished slots; returns how many were taken, which may
     * be fewer than asked for.
     */
    private static int removeTicketsFromContainer(Container container, int ticketCount) {
        int removed = 0;
        for (int slot = 0; slot < container.getContainerSize() && removed < ticketCount; slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.getItem() == CreativeTicketMod.CREATIVE_TICKET) {
                int take = Math.min(ticketCount - removed, stack.getCount());
                stack.shrink(take);
                removed += take;
                if (stack.isEmpty()) {
                    container.setItem(slot, ItemStack.EMPTY);
                }
            }
        }
        container.setChanged();
        return removed;
    }

    /**
     * List version of the container removal; replaces emptied entries with EMPTY so slot positions
     * are kept.
     */
    private static int removeTicketsFromStacks(List<ItemStack> stacks, int ticketCount) {
        int removed = 0;
        for (int i = 0; i < stacks.size() && removed < ticketCount; i++) {
            ItemStack stack = stacks.get(i);
            if (stack.getItem() == CreativeTicketMod.CREATIVE_TICKET) {
                int take = Math.min(ticketCount - removed, stack.getCount());
                stack.shrink(take);
                removed += take;
                if (stack.isEmpty()) {
                    stacks.set(i, ItemStack.EMPTY);
                }
            }
        }
        return removed;
    }

    private static void enforceInventory(ServerPlayer player, CreativeTicketSession session, boolean inside) {
        Map<Item, Integer> remainingBaseline = new HashMap<>(session.baseline);
        boolean changed = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            if (inside && isAllowedTicketCreativeItem(session, stack)) {
                continue;
            }
            int remaining = remainingBaseline.getOrDefault(stack.getItem(), 0);
            int keep = Math.min(stack.getCount(), remaining);
            remainingBaseline.put(stack.getItem(), Math.max(0, remaining - keep));
            if (keep <= 0) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
                changed = true;
            } else if (keep < stack.getCount()) {
                stack.setCount(keep);
                changed = true;
            }
        }
        if (changed) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Walks the slots in order and keeps each item only up to its remaining baseline count. For
     * example, a baseline of 10 stone with stacks of 8 and 6 keeps 8 and then 2; items with no
     * baseline entry are removed.
     */
    private static void trimInventoryToBaseline(ServerPlayer player, CreativeTicketSession session) {
        Map<Item, Integer> remainingBaseline = new HashMap<>(session.baseline);
        boolean changed = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            int remaining = remainingBaseline.getOrDefault(stack.getItem(), 0);
            int keep = Math.min(stack.getCount(), remaining);
            remainingBaseline.put(stack.getItem(), Math.max(0, remaining - keep));
            if (keep <= 0) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
                changed = true;
            } else if (keep < stack.getCount()) {
                stack.setCount(keep);
                changed = true;
            }
        }
        if (changed) {
            player.getInventory().setChanged();
        }
    }

    /**
     * Undoes creative changes in the session's dimension: tracked containers and item frames are
     * trimmed to their first snapshots, and recorded fluid positions are flood-cleared. It returns
     * early if the server or that level is unavailable.
     */
    private static void cleanupTrackedStorage(MinecraftServer server, ServerPlayer player, CreativeTicketSession session) {
        if (server == null) {
            return;
        }
        ServerLevel level = server.getLevel(session.dimension);
        if (level == null) {
            return;
        }
        for (Map.Entry<BlockPos, List<ItemStack>> entry : session.containerBaselines.entrySet()) {
            BlockEntity blockEntity = level.getBlockEntity(entry.getKey());
            if (blockEntity instanceof Container container) {
                trimContainerToBaseline(container, entry.getValue());
            }
        }
        for (Map.Entry<UUID, ItemStack> entry : session.itemFrameBaselines.entrySet()) {
            // Looks the frame up by UUID through the server's levels; frames that can no longer be
            // found are left alone.
            Entity entity = level.getEntityInAnyDimension(entry.getKey());
            if (entity instanceof ItemFrame itemFrame) {
                trimItemFrameToBaseline(itemFrame, entry.getValue());
            }
        }
        for (BlockPos origin : session.fluidOrigins) {
            clearConnectedFluid(level, session, origin);
        }
    }

    /**
     * Matches by item and components against a working copy of the baseline, so the session's
     * recorded baseline stays unchanged. For example, a chest that held 16 oak logs and now holds
     * two stacks of 32 keeps 16 and then 0.
     */
    private static void trimContainerToBaseline(Container container, List<ItemStack> baseline) {
        List<ItemStack> remainingBaseline = copyStacks(baseline);
        boolean changed = false;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            int keep = takeAllowedCount(remainingBaseline, stack, stack.getCount());
            if (keep <= 0) {
                container.setItem(slot, ItemStack.EMPTY);
                changed = true;
            } else if (keep < stack.getCount()) {
                stack.setCount(keep);
                changed = true;
            }
        }
        if (changed) {
            container.setChanged();
        }
    }

    /**
     * Removes the frame's item unless it is the same item with the same components as recorded and
     * no more of it; an empty recorded frame is always emptied.
     */
    private static void trimItemFrameToBaseline(ItemFrame itemFrame, ItemStack baseline) {
        ItemStack current = itemFrame.getItem();
        if (current.isEmpty()) {
            return;
        }
        if (baseline.isEmpty() || !ItemStack.isSameItemSameComponents(current, baseline) || current.getCount() > baseline.getCount()) {
            itemFrame.setItem(ItemStack.EMPTY, false);
        }
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                copies.add(stack.copy());
            }
        }
        return copies;
    }

    /**
     * Draws from matching baseline stacks and shrinks them, so the same baseline items cannot be
     * counted again for a later slot; returns how many of the requested count may stay.
     */
    private static int takeAllowedCount(List<ItemStack> remainingBaseline, ItemStack stack, int requested) {
        int remaining = requested;
        int kept = 0;
        for (ItemStack baseline : remainingBaseline) {
            if (remaining <= 0) {
                break;
            }
            if (baseline.isEmpty() || !ItemStack.isSameItemSameComponents(stack, baseline)) {
                continue;
            }
            int taken = Math.min(remaining, baseline.getCount());
            baseline.shrink(taken);
            remaining -= taken;
            kept += taken;
        }
        return kept;
    }

    /**
     * Only block entities that are containers are recorded, and the first snapshot for a position
     * wins.
     */
    private static void trackContainer(CreativeTicketSession session, ServerLevel level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof Container container) {
            session.containerBaselines.putIfAbsent(pos.immutable(), snapshotContainer(container));
        }
    }

    /**
     * Records the target and its six neighbours when they are not already source fluid, so sources
     * that existed before are not later removed as origins.
     */
    private static void trackFluidOrigin(CreativeTicketSession session, ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos).getFluidState().isSource()) {
            session.fluidOrigins.add(pos.immutable());
        }
        for (Direction direction : Direction.values()) {
            if (!level.getBlockState(pos.relative(direction)).getFluidState().isSource()) {
                session.fluidOrigins.add(pos.relative(direction).immutable());
            }
        }
    }

    /**
     * Breadth-first fill from one origin that turns water and lava blocks into air, limited to the
     * session's ranges and to 4,096 visited positions. The visited map only serves as a set.
     */
    private static void clearConnectedFluid(ServerLevel level, CreativeTicketSession session, BlockPos origin) {
        Queue<BlockPos> queue = new ArrayDeque<>();
        Map<BlockPos, Boolean> visited = new HashMap<>();
        queue.add(origin.immutable());
        while (!queue.isEmpty() && visited.size() < FLUID_CLEAR_LIMIT) {
            BlockPos pos = queue.remove();
            // Skips positions already handled and any outside every range.
            if (visited.put(pos, Boolean.TRUE) != null || !session.contains(pos, level.dimension())) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Because && binds before ||, a position is skipped when it is not water or lava, or
            // when it is a source other than the origin, so only the placed source and the flow
            // connected to it are removed.
            if (!isTrackedFluid(state) || !pos.equals(origin) && state.getFluidState().isSource()) {
                continue;
            }
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            for (Direction direction : Direction.values()) {
                queue.add(pos.relative(direction).immutable());
            }
        }
    }

    /**
     * Mirrors block placement: a replaceable clicked block, such as grass or water, is itself the
     * target.
     */
    private static BlockPos getPlacementTarget(ServerLevel level, BlockPos clicked, Direction direction) {
        BlockState clickedState = level.getBlockState(clicked);
        if (clickedState.canBeReplaced()) {
            return clicked;
        }
        return clicked.relative(direction);
    }

    /**
     * Loads the state file once. stateLoaded is set before reading so a missing or broken file is
     * not retried on every call. Cooldowns already past are dropped.
     */
    private static void ensureStateLoaded(MinecraftServer server) {
        if (stateLoaded || server == null) {
            return;
        }
        stateLoaded = true;
        Path path = statePath(server);
        if (!Files.exists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            StateData data = GSON.fromJson(reader, StateData.class);
            if (data == null) {
                return;
            }
            long now = System.currentTimeMillis();
            if (data.cooldowns != null) {
                for (CooldownData cooldown : data.cooldowns) {
                    if (cooldown.playerId != null && cooldown.expiresAtMillis > now) {
                        // UUID.fromString throws IllegalArgumentException on a bad id, which the
                        // catch below handles.
                        COOLDOWN_EXPIRES_AT.put(UUID.fromString(cooldown.playerId), cooldown.expiresAtMillis);
                    }
                }
            }
            if (data.sessions != null) {
                for (SessionData sessionData : data.sessions) {
                    CreativeTicketSession session = decodeSession(server, sessionData);
                    if (session != null) {
                        SESSIONS.put(session.playerId, session);
                    }
                }
            }
        } catch (IOException | JsonParseException | IllegalArgumentException exception) {
            CreativeTicketMod.LOGGER.warn("Could not load Creative Ticket state.", exception);
            try {
                Files.move(path, path.resolveSibling(STATE_FILE_NAME + ".broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveException) {
                CreativeTicketMod.LOGGER.warn("Could not keep the unreadable Creative Ticket state aside.", moveException);
            }
        }
    }

    /**
     * Writes at once rather than batching, so each change costs one file write.
     */
    private static void markStateDirty(MinecraftServer server) {
        stateDirty = true;
        writeState(server);
    }

    private static void writeState(MinecraftServer server) {
        // Writing is skipped until the file has been loaded, so a write made before that cannot
        // replace saved sessions with empty maps.
        if (server == null || !stateLoaded || !stateDirty) {
            return;
        }
        Path path = statePath(server);
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(encodeState(server), writer);
            }
            stateDirty = false;
        } catch (IOException exception) {
            CreativeTicketMod.LOGGER.warn("Could not save Creative Ticket state.", exception);
        }
    }

    private static Path statePath(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(STATE_FILE_NAME);
    }

    /**
     * Sessions with no time left and cooldowns already past are left out of the file.
     */
    private static StateData encodeState(MinecraftServer server) {
        StateData data = new StateData();
        data.sessions = new ArrayList<>();
        data.cooldowns = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (CreativeTicketSession session : SESSIONS.values()) {
            if (session.ticksRemaining > 0) {
                data.sessions.add(encodeSession(server, session));
            }
        }
        for (Map.Entry<UUID, Long> entry : COOLDOWN_EXPIRES_AT.entrySet()) {
            if (entry.getValue() > now) {
                CooldownData cooldown = new CooldownData();
                cooldown.playerId = entry.getKey().toString();
                cooldown.expiresAtMillis = entry.getValue();
                data.cooldowns.add(cooldown);
            }
        }
        return data;
    }

    /**
     * Boss bar, sync flags and the last combat tick are not saved; they are rebuilt at runtime.
     */
    private static SessionData encodeSession(MinecraftServer server, CreativeTicketSession session) {
        SessionData data = new SessionData();
        data.playerId = session.playerId.toString();
        data.dimension = session.dimension.identifier().toString();
        data.previousGameMode = session.previousGameMode.getSerializedName();
        data.ticketsUsed = session.ticketsUsed;
        data.ticksRemaining = session.ticksRemaining;
        data.maxTicks = session.maxTicks;
        data.expiresAtMillis = session.expiresAtMillis;
        data.combatLockTicks = session.combatLockTicks;
        data.flightSpeedMultiplier = session.flightSpeedMultiplier;
        data.previousFlyingSpeed = session.previousFlyingSpeed;
        data.activeInsideZone = session.activeInsideZone;
        data.inventoryStashed = session.inventoryStashed;
        data.baseline = encodeItemCounts(session.baseline);
        data.enderChestBaseline = encodeStacks(server, session.enderChestBaseline);
        data.survivalInventory = encodeSlotStacks(server, session.survivalInventory);
        data.containerBaselines = new ArrayList<>();
        data.itemFrameBaselines = new ArrayList<>();
        data.fluidOrigins = new ArrayList<>();
        data.ranges = new ArrayList<>();
        for (CreativeTicketRange range : session.ranges) {
            RangeData rangeData = new RangeData();
            rangeData.x = range.center.getX();
            rangeData.y = range.center.getY();
            rangeData.z = range.center.getZ();
            rangeData.halfSize = range.halfSize;
            data.ranges.add(rangeData);
        }
        for (Map.Entry<BlockPos, List<ItemStack>> entry : session.containerBaselines.entrySet()) {
            ContainerData container = new ContainerData();
            container.x = entry.getKey().getX();
            container.y = entry.getKey().getY();
            container.z = entry.getKey().getZ();
            container.baseline = encodeStacks(server, entry.getValue());
            data.containerBaselines.add(container);
        }
        for (Map.Entry<UUID, ItemStack> entry : session.itemFrameBaselines.entrySet()) {
            ItemFrameData itemFrame = new ItemFrameData();
            itemFrame.entityId = entry.getKey().toString();
            itemFrame.baseline = encodeStack(server, entry.getValue());
            data.itemFrameBaselines.add(itemFrame);
        }
        for (BlockPos pos : session.fluidOrigins) {
            BlockPosData origin = new BlockPosData();
            origin.x = pos.getX();
            origin.y = pos.getY();
            origin.z = pos.getZ();
            data.fluidOrigins.add(origin);
        }
        return data;
    }

    /**
     * Returns null for entries missing a player id, dimension or range, so they are dropped on
     * load. An unknown game mode falls back to SURVIVAL, and half sizes and ticket counts are
     * raised to at least 1.
     */
    private static CreativeTicketSession decodeSession(MinecraftServer server, SessionData data) {
        if (data == null || data.playerId == null || data.dimension == null || data.ranges == null || data.ranges.isEmpty()) {
            return null;
        }
        List<CreativeTicketRange> ranges = new ArrayList<>();
        for (RangeData rangeData : data.ranges) {
            ranges.add(new CreativeTicketRange(new BlockPos(rangeData.x, rangeData.y, rangeData.z), Math.max(1, rangeData.halfSize)));
        }
        CreativeTicketSession session = new CreativeTicketSession(
                UUID.fromString(data.playerId),
                ResourceKey.create(Registries.DIMENSION, Identifier.parse(data.dimension)),
                GameType.byName(data.previousGameMode, GameType.SURVIVAL),
                decodeItemCounts(data.baseline),
                decodeStacks(server, data.enderChestBaseline),
                ranges,
                Math.max(1, data.ticketsUsed),
                data.expiresAtMillis
        );
        // Without a positive saved countdown, time is derived from expiresAtMillis; a value of 0
        // there gives 0 ticks, and the session then expires when the player is next seen.
        session.ticksRemaining = data.ticksRemaining > 0 ? data.ticksRemaining : ticksUntil(data.expiresAtMillis, System.currentTimeMillis());
        // Fallback maximum: for example, 2 tickets and 9,000 ticks remaining give max(9,000,
        // 24,000) = 24,000.
        session.maxTicks = data.maxTicks > 0 ? data.maxTicks : Math.max(session.ticksRemaining, TICKS_PER_TICKET * Math.max(1, data.ticketsUsed));
        session.combatLockTicks = data.combatLockTicks;
        session.flightSpeedMultiplier = data.flightSpeedMultiplier > 0.0F
                ? clamp(data.flightSpeedMultiplier, MIN_FLIGHT_SPEED_MULTIPLIER, MAX_FLIGHT_SPEED_MULTIPLIER)
                : MIN_FLIGHT_SPEED_MULTIPLIER;
        session.previousFlyingSpeed = data.previousFlyingSpeed > 0.0F ? data.previousFlyingSpeed : NORMAL_FLYING_SPEED;
        session.activeInsideZone = data.activeInsideZone;
        session.inventoryStashed = data.inventoryStashed;
        session.survivalInventory.addAll(decodeSlotStacks(server, data.survivalInventory));
        if (data.containerBaselines != null) {
            for (ContainerData container : data.containerBaselines) {
                session.containerBaselines.put(new BlockPos(container.x, container.y, container.z), decodeStacks(server, container.baseline));
            }
        }
        if (data.itemFrameBaselines != null) {
            for (ItemFrameData itemFrame : data.itemFrameBaselines) {
                if (itemFrame.entityId != null) {
                    session.itemFrameBaselines.put(UUID.fromString(itemFrame.entityId), decodeStack(server, itemFrame.baseline));
                }
            }
        }
        if (data.fluidOrigins != null) {
            for (BlockPosData origin : data.fluidOrigins) {
                session.fluidOrigins.add(new BlockPos(origin.x, origin.y, origin.z));
            }
        }
        return session;
    }

    /**
     * Items are keyed by registry id string, and zero counts are dropped.
     */
    private static Map<String, Integer> encodeItemCounts(Map<Item, Integer> counts) {
        Map<String, Integer> encoded = new HashMap<>();
        for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > 0) {
                encoded.put(BuiltInRegistries.ITEM.getKey(entry.getKey()).toString(), entry.getValue());
            }
        }
        return encoded;
    }

    /**
     * Ids that fail to parse, and counts of zero or less, are skipped.
     */
    private static Map<Item, Integer> decodeItemCounts(Map<String, Integer> counts) {
        Map<Item, Integer> decoded = new HashMap<>();
        if (counts == null) {
            return decoded;
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Identifier id = Identifier.tryParse(entry.getKey());
            if (id != null && entry.getValue() > 0) {
                decoded.put(BuiltInRegistries.ITEM.getValue(id), entry.getValue());
            }
        }
        return decoded;
    }

    /**
     * Compact form for baselines: empty stacks are skipped and positions are not kept.
     */
    private static JsonArray encodeStacks(MinecraftServer server, List<ItemStack> stacks) {
        JsonArray encoded = new JsonArray();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                encoded.add(encodeStack(server, stack));
            }
        }
        return encoded;
    }

    /**
     * Slot form for the stash: empty slots become JSON null so indexes survive the round trip.
     */
    private static JsonArray encodeSlotStacks(MinecraftServer server, List<ItemStack> stacks) {
        JsonArray encoded = new JsonArray();
        for (ItemStack stack : stacks) {
            encoded.add(stack.isEmpty() ? JsonNull.INSTANCE : encodeStack(server, stack));
        }
        return encoded;
    }

    /**
     * RegistryOps gives the codec access to the server's registries for registry-backed
     * components; a stack that fails to encode is logged and stored as null, which decodes as
     * empty.
     */
    private static JsonElement encodeStack(MinecraftServer server, ItemStack stack) {
        DynamicOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
        return ItemStack.CODEC.encodeStart(ops, stack)
                .resultOrPartial(message -> CreativeTicketMod.LOGGER.warn("Could not encode Creative Ticket item stack: {}", message))
                .orElse(JsonNull.INSTANCE);
    }

    private static List<ItemStack> decodeStacks(MinecraftServer server, JsonArray encoded) {
        List<ItemStack> stacks = new ArrayList<>();
        if (encoded == null) {
            return stacks;
        }
        for (JsonElement element : encoded) {
            stacks.add(decodeStack(server, element));
        }
        return stacks;
    }

    private static List<ItemStack> decodeSlotStacks(MinecraftServer server, JsonArray encoded) {
        List<ItemStack> stacks = new ArrayList<>();
        if (encoded == null) {
            return stacks;
        }
        for (JsonElement element : encoded) {
            stacks.add(decodeStack(server, element));
        }
        return stacks;
    }

    /**
     * Null or failed entries decode to EMPTY, so lists keep their length.
     */
    private static ItemStack decodeStack(MinecraftServer server, JsonElement encoded) {
        if (encoded == null || encoded.isJsonNull()) {
            return ItemStack.EMPTY;
        }
        DynamicOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
        return ItemStack.CODEC.parse(ops, encoded)
                .resultOrPartial(message -> CreativeTicketMod.LOGGER.warn("Could not decode Creative Ticket item stack: {}", message))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Compares a single stack to the session-start total for that item, not the inventory's
     * current total.
     */
    private static boolean isAboveBaseline(CreativeTicketSession session, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return stack.getCount() > session.baseline.getOrDefault(stack.getItem(), 0);
    }

    /**
     * Matches by path only, in any namespace.
     */
    private static boolean isFluidBucket(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        return path.equals("water_bucket") || path.equals("lava_bucket");
    }

    /**
     * Name-based match: any path containing "chest" or "shulker_box" counts, and so does any path
     * ending in "furnace", such as blast_furnace.
     */
    private static boolean isStorageBlock(Block block) {
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return path.contains("chest")
                || path.contains("shulker_box")
                || path.equals("barrel")
                || path.equals("hopper")
                || path.equals("dispenser")
                || path.equals("dropper")
                || path.equals("crafter")
                || path.endsWith("furnace")
                || path.equals("smoker");
    }

    private static boolean isTrackedFluid(BlockState state) {
        return state.getBlock() == Blocks.WATER || state.getBlock() == Blocks.LAVA;
    }

    /**
     * Delegates to the general rule; the session argument is not used.
     */
    private static boolean isAllowedTicketCreativeItem(CreativeTicketSession session, ItemStack stack) {
        return isAllowedCreativeItem(stack);
    }

    /**
     * Only block items qualify, minus a name-based denylist; storage blocks are excluded through
     * isStorageBlock.
     */
    private static boolean isAllowedCreativeItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        Block block = blockItem.getBlock();
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return !id.equals("minecraft:air")
                && !isStorageBlock(block)
                && !path.contains("command_block")
                && !path.contains("structure_block")
                && !path.contains("structure_void")
                && !path.contains("jigsaw")
                && !path.contains("spawn_egg")
                && !path.contains("barrier")
                && !path.equals("light")
                && !path.equals("bedrock")
                && !path.equals("reinforced_deepslate")
                && !path.equals("end_portal_frame")
                && !path.equals("spawner")
                && !path.equals("trial_spawner")
                && !path.equals("vault")
                && !path.equals("tnt")
                && !path.equals("respawn_anchor")
                && !path.endsWith("_bed")
                && !path.equals("magma_block")
                && !path.equals("cactus")
                && !path.equals("sweet_berry_bush")
                && !path.equals("wither_rose")
                && !path.equals("cobweb")
                && !path.equals("pointed_dripstone")
                && !path.equals("campfire")
                && !path.equals("soul_campfire")
                && !path.equals("lava_cauldron")
                && !path.equals("fire")
                && !path.equals("soul_fire")
                && !path.equals("sculk_shrieker")
                && !path.equals("dragon_egg")
                && !path.equals("end_crystal");
    }

    /**
     * One budget is shared by all ranges in list order, so later ranges get fewer particles or
     * none once it runs out.
     */
    private static void spawnOutline(ServerPlayer player, CreativeTicketSession session) {
        ServerLevel level = player.level();
        ParticleBudget budget = new ParticleBudget(OUTLINE_PARTICLE_LIMIT);
        for (CreativeTicketRange range : session.ranges) {
            if (!budget.hasRemaining()) {
                return;
            }
            spawnOutline(player, level, range, budget);
        }
    }

    /**
     * Draws one range. Height is clamped to the world, and drawing is limited to ±360 blocks
     * around the player. Grid points are aligned to the range's minimum corner, so they stay in
     * place as the player moves.
     */
    private static void spawnOutline(ServerPlayer player, ServerLevel level, CreativeTicketRange range, ParticleBudget budget) {
        int minX = range.minX();
        int maxX = range.maxX();
        int minY = Math.max(range.minY(), level.getMinY());
        int maxY = Math.min(range.maxY(), level.getMaxY() - 1);
        int minZ = range.minZ();
        int maxZ = range.maxZ();
        // A range entirely above or below the world draws nothing.
        if (minY > maxY) {
            return;
        }
        int visibleMinX = Math.max(minX, player.getBlockX() - 360);
        int visibleMaxX = Math.min(maxX, player.getBlockX() + 360);
        int visibleMinY = Math.max(minY, player.getBlockY() - 360);
        int visibleMaxY = Math.min(maxY, player.getBlockY() + 360);
        int visibleMinZ = Math.max(minZ, player.getBlockZ() - 360);
        int visibleMaxZ = Math.min(maxZ, player.getBlockZ() + 360);
        // Horizontal rings every 24 blocks come first, then vertical lines on the four walls, then
        // a denser ring at the player's height.
        for (int y = firstGridPoint(minY, visibleMinY, WALL_GRID_STEP); y <= visibleMaxY && budget.hasRemaining(); y += WALL_GRID_STEP) {
            spawnPerimeter(player, level, minX, maxX, visibleMinX, visibleMaxX, y, minZ, maxZ, visibleMinZ, visibleMaxZ, WALL_GRID_STEP, budget);
        }
        for (int x = firstGridPoint(minX, visibleMinX, WALL_GRID_STEP); x <= visibleMaxX && budget.hasRemaining(); x += WALL_GRID_STEP) {
            for (int y = firstGridPoint(minY, visibleMinY, WALL_GRID_STEP); y <= visibleMaxY && budget.hasRemaining(); y += WALL_GRID_STEP) {
                spawnParticle(player, level, x, y, minZ, budget);
                spawnParticle(player, level, x, y, maxZ, budget);
            }
        }
        for (int z = firstGridPoint(minZ, visibleMinZ, WALL_GRID_STEP); z <= visibleMaxZ && budget.hasRemaining(); z += WALL_GRID_STEP) {
            for (int y = firstGridPoint(minY, visibleMinY, WALL_GRID_STEP); y <= visibleMaxY && budget.hasRemaining(); y += WALL_GRID_STEP) {
                spawnParticle(player, level, minX, y, z, budget);
                spawnParticle(player, level, maxX, y, z, budget);
            }
        }

        // The player's height is clamped into the range, so the ring sits on the floor or ceiling
        // when the player is below or above it.
        int sliceY = clamp(player.getBlockY(), minY, maxY);
        spawnPerimeter(player, level, minX, maxX, visibleMinX, visibleMaxX, sliceY, minZ, maxZ, visibleMinZ, visibleMaxZ, SLICE_PARTICLE_STEP, budget);
    }

    private static void spawnPerimeter(
            ServerPlayer player,
            ServerLevel level,
            int minX,
            int maxX,
            int visibleMinX,
            int visibleMaxX,
            int y,
            int minZ,
            int maxZ,
            int visibleMinZ,
            int visibleMaxZ,
            int step,
            ParticleBudget budget
    ) {
        for (int x = firstGridPoint(minX, visibleMinX, step); x <= visibleMaxX && budget.hasRemaining(); x += step) {
            spawnParticle(player, level, x, y, minZ, budget);
            spawnParticle(player, level, x, y, maxZ, budget);
        }
        for (int z = firstGridPoint(minZ, visibleMinZ, step); z <= visibleMaxZ && budget.hasRemaining(); z += step) {
            spawnParticle(player, level, minX, y, z, budget);
            spawnParticle(player, level, maxX, y, z, budget);
        }
    }

    /**
     * Skips points beyond 512 blocks before taking from the budget, so distant points don't use it
     * up. The 0.5 offsets centre the particle in the block, and the overload that takes a player
     * sends it only to that player.
     */
    private static void spawnParticle(ServerPlayer player, ServerLevel level, double x, double y, double z, ParticleBudget budget) {
        double dx = player.getX() - x;
        double dy = player.getY() - y;
        double dz = player.getZ() - z;
        if (dx * dx + dy * dy + dz * dz > OUTLINE_VISIBILITY_DISTANCE_SQUARED) {
            return;
        }
        if (!budget.tryUse()) {
            return;
        }
        level.sendParticles(player, CreativeTicketMod.BOUNDARY_PARTICLE, true, false, x + 0.5, y + 0.5, z + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns the first point of the grid that starts at gridStart and steps by step, at or above
     * lowerBound. For example, start -150, bound -100 and step 24: floorMod(50, 24) = 2, giving
     * -78, which is 72 = 3 × 24 past the start.
     */
    private static int firstGridPoint(int gridStart, int lowerBound, int step) {
        int offset = Math.floorMod(lowerBound - gridStart, step);
        return offset == 0 ? lowerBound : lowerBound + step - offset;
    }

    /**
     * Counts particles left for one outline pass.
     */
    private static final class ParticleBudget {
        private int remaining;

        private ParticleBudget(int remaining) {
            this.remaining = remaining;
        }

        private boolean hasRemaining() {
            return remaining > 0;
        }

        private boolean tryUse() {
            if (remaining <= 0) {
                return false;
            }
            remaining--;
            return true;
        }
    }

    /**
     * Root of the JSON file; Gson maps these fields by name, and either list may be missing, which
     * loading treats as empty.
     */
    private static final class StateData {
        List<SessionData> sessions;
        List<CooldownData> cooldowns;
    }

    /**
     * Saved form of a session. Item stacks are stored as codec-encoded JSON so components survive,
     * and the stash keeps null slots.
     */
    private static final class SessionData {
        String playerId;
        String dimension;
        String previousGameMode;
        int ticketsUsed;
        int ticksRemaining;
        int maxTicks;
        long expiresAtMillis;
        int combatLockTicks;
        float flightSpeedMultiplier;
        float previousFlyingSpeed;
        boolean activeInsideZone;
        boolean inventoryStashed;
        Map<String, Integer> baseline;
        JsonArray enderChestBaseline;
        JsonArray survivalInventory;
        List<RangeData> ranges;
        List<ContainerData> containerBaselines;
        List<ItemFrameData> itemFrameBaselines;
        List<BlockPosData> fluidOrigins;
    }

    private static final class CooldownData {
        String playerId;
        long expiresAtMillis;
    }

    private static final class RangeData {
        int x;
        int y;
        int z;
        int halfSize;
    }

    private static final class ContainerData {
        int x;
        int y;
        int z;
        JsonArray baseline;
    }

    private static final class ItemFrameData {
        String entityId;
        JsonElement baseline;
    }

    /**
     * Stores a position as three plain integers for Gson.
     */
    private static class BlockPosData {
        int x;
        int y;
        int z;
    }
}
