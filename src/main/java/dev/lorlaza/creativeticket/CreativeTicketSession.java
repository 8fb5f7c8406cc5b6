/*
 * Holds one player's creative-ticket state: the dimension and box ranges where it applies, the
 * game mode and item baselines captured at the start, timers, the combat lock and flight-speed
 * sync fields. The fields are package-private, open to direct reads and writes from code in this
 * package. A position counts as inside only in the session's dimension and within at least one
 * range. addRange widens the area by appending another box and adds to the time budget.
 */
package dev.lorlaza.creativeticket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

final class CreativeTicketSession {
    final UUID playerId;
    final ResourceKey<Level> dimension;
    final GameType previousGameMode;
    /**
     * Item counts keyed by item. Both constructors copy the given map, so later changes to the
     * caller's map do not reach the session. enderChestBaseline, by contrast, keeps the caller's
     * list itself.
     */
    final Map<Item, Integer> baseline;
    final List<ItemStack> enderChestBaseline;
    final List<ItemStack> survivalInventory = new ArrayList<>();
    final List<CreativeTicketRange> ranges = new ArrayList<>();
    final Map<BlockPos, List<ItemStack>> containerBaselines = new HashMap<>();
    final Map<UUID, ItemStack> itemFrameBaselines = new HashMap<>();
    final Set<BlockPos> fluidOrigins = new HashSet<>();
    int ticketsUsed;
    long expiresAtMillis;
    int ticksRemaining;
    int maxTicks;
    int combatLockTicks;
    int lastCombatLockTick = -1;
    float flightSpeedMultiplier = 1.0F;
    float previousFlyingSpeed = CreativeTicketManager.NORMAL_FLYING_SPEED;
    float lastSyncedFlightSpeedMultiplier = -1.0F;
    boolean activeInsideZone = true;
    boolean inventoryStashed;
    boolean speedControlActiveSynced;
    ServerBossEvent bossBar;

    /**
     * Starts a new session with one range. ticketsUsed and maxTicks start at zero and addRange
     * fills them in, so for 2 tickets ticketsUsed ends at 2 and maxTicks at 2 * TICKS_PER_TICKET.
     * ticksRemaining stays 0 here.
     */
    CreativeTicketSession(
            UUID playerId,
            ResourceKey<Level> dimension,
            BlockPos center,
            GameType previousGameMode,
            Map<Item, Integer> baseline,
            List<ItemStack> enderChestBaseline,
            int ticketsUsed,
            int halfSize,
            long expiresAtMillis
    ) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.previousGameMode = previousGameMode;
        this.baseline = new HashMap<>(baseline);
        this.enderChestBaseline = enderChestBaseline;
        this.expiresAtMillis = expiresAtMillis;
        addRange(center, ticketsUsed, halfSize);
    }

    /**
     * Rebuilds a session from saved ranges and a saved ticket count, copying the ranges into the
     * session's own list. No time totals are computed, so maxTicks and ticksRemaining stay 0
     * unless something sets them afterwards.
     */
    CreativeTicketSession(
            UUID playerId,
            ResourceKey<Level> dimension,
            GameType previousGameMode,
            Map<Item, Integer> baseline,
            List<ItemStack> enderChestBaseline,
            List<CreativeTicketRange> ranges,
            int ticketsUsed,
            long expiresAtMillis
    ) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.previousGameMode = previousGameMode;
        this.baseline = new HashMap<>(baseline);
        this.enderChestBaseline = enderChestBaseline;
        this.ranges.addAll(ranges);
        this.ticketsUsed = ticketsUsed;
        this.expiresAtMillis = expiresAtMillis;
    }

    /**
     * Each further call appends a range, so ranges accumulate and ticketsUsed and maxTicks only
     * grow.
     */
    void addRange(BlockPos center, int tickets, int halfSize) {
        this.ticketsUsed += tickets;
        // each ticket adds 12000 ticks of creative time
        this.maxTicks += tickets * CreativeTicketManager.TICKS_PER_TICKET;
        this.ranges.add(new CreativeTicketRange(center, halfSize));
    }

    /**
     * Tests exact coordinates, such as an entity's position, against the union of all ranges. A
     * different dimension or an empty range list gives false.
     */
    boolean isInside(ResourceKey<Level> playerDimension, double x, double y, double z) {
        if (!this.dimension.equals(playerDimension)) {
            return false;
        }
        for (CreativeTicketRange range : this.ranges) {
            if (range.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Block-position form of isInside. It uses the same dimension-first rule and defers to
     * CreativeTicketRange.contains(BlockPos) for each range.
     */
    boolean contains(BlockPos pos, ResourceKey<Level> targetDimension) {
        if (!this.dimension.equals(targetDimension)) {
            return false;
        }
        for (CreativeTicketRange range : this.ranges) {
            if (range.contains(pos)) {
                return true;
            }
        }
        return false;
    }
}
