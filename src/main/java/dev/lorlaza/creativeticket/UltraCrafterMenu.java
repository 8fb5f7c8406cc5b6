/*
 * Runs a 6x6 crafting grid with one output slot that recognizes a single fixed pattern and yields
 * one creative ticket. Each edit to the grid container calls back into slotsChanged. That call
 * re-matches the pattern and refreshes a preview stack in the result slot. Taking the result, by
 * click or by shift-click, removes one item from each cell the pattern uses. A flag blocks
 * re-matching while those removals run, and the result is recomputed once afterwards.
 */
package dev.lorlaza.creativeticket;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class UltraCrafterMenu extends AbstractContainerMenu {
    /**
     * Slot indices are laid out as follows: 0..35 are the grid in row-major order, 36 is the
     * result, and 37..72 are the 36 player slots added by addStandardInventorySlots.
     */
    public static final int GRID_SIZE = 6;
    public static final int INPUT_SLOT_COUNT = GRID_SIZE * GRID_SIZE;
    public static final int RESULT_SLOT_INDEX = INPUT_SLOT_COUNT;
    public static final int PLAYER_SLOT_START = RESULT_SLOT_INDEX + 1;
    public static final int PLAYER_SLOT_COUNT = 36;

    /**
     * These pixel positions are shared with UltraCrafterScreen. Each cell steps 18 pixels, so the
     * grid spans 108 pixels from GRID_X.
     */
    public static final int IMAGE_WIDTH = 196;
    public static final int IMAGE_HEIGHT = 222;
    public static final int GRID_X = 14;
    public static final int GRID_Y = 18;
    public static final int RESULT_X = 158;
    public static final int RESULT_Y = 63;
    public static final int PLAYER_INVENTORY_X = 18;
    public static final int PLAYER_INVENTORY_Y = 140;

    private final CraftingInputContainer input;
    private final SimpleContainer result;
    /**
     * This flag is true only while consumeRecipe removes items, so the setChanged callback from
     * each removal does not re-match a half-consumed grid.
     */
    private boolean suppressResultUpdates;

    public UltraCrafterMenu(int containerId, Inventory playerInventory) {
        super(CreativeTicketMod.ULTRA_CRAFTER_MENU, containerId);
        this.input = new CraftingInputContainer(this);
        this.result = new SimpleContainer(1);

        for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
                // Row-major index: row 1, column 2 gives 2 + 1 * 6 = 8.
                int index = column + row * GRID_SIZE;
                addSlot(new Slot(input, index, GRID_X + column * 18, GRID_Y + row * 18));
            }
        }

        addSlot(new TicketResultSlot(result, 0, RESULT_X, RESULT_Y));
        addStandardInventorySlots(playerInventory, PLAYER_INVENTORY_X, PLAYER_INVENTORY_Y);
        // Fills the result slot for the starting grid, which is empty and so matches nothing.
        updateResult();
    }

    @Override
    public void slotsChanged(Container container) {
        // Only grid edits trigger re-matching; every container change still goes on to the base
        // handling afterwards.
        if (container == input) {
            updateResult();
        }
        super.slotsChanged(container);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Shift-clicking the result crafts a fresh stack rather than moving the preview. The whole
        // ticket must fit into the player slots, filled from the end, or nothing is consumed and
        // EMPTY is returned.
        if (index == RESULT_SLOT_INDEX) {
            UltraRecipe recipe = matchedRecipe();
            if (recipe == null) {
                return ItemStack.EMPTY;
            }

            ItemStack crafted = createCraftedStack(recipe, player);
            original = crafted.copy();
            if (!moveItemStackTo(crafted, PLAYER_SLOT_START, PLAYER_SLOT_START + PLAYER_SLOT_COUNT, true) || !crafted.isEmpty()) {
                return ItemStack.EMPTY;
            }
            consumeRecipe(recipe);
            return original;
        }

        // Grid items move to the player inventory and player items move into the grid. Index 36
        // never reaches this point because the result slot was handled above.
        if (index < RESULT_SLOT_INDEX) {
            if (!moveItemStackTo(stack, PLAYER_SLOT_START, PLAYER_SLOT_START + PLAYER_SLOT_COUNT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, INPUT_SLOT_COUNT, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count means nothing moved, and returning EMPTY reports that to the caller.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }

        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The result slot only ever holds a preview, so it is discarded rather than given back.
        // Only the logical server hands the grid contents back to the player.
        result.clearContent();
        if (!player.level().isClientSide()) {
            clearContainer(player, input);
        }
    }

    private void updateResult() {
        if (suppressResultUpdates) {
            return;
        }

        UltraRecipe recipe = matchedRecipe();
        // Writes the preview, or EMPTY when nothing matches, and broadcasts straight away so the
        // client sees the change as soon as the grid matches.
        result.setItem(0, recipe == null ? ItemStack.EMPTY : createPreviewStack(recipe));
        broadcastChanges();
    }

    private UltraRecipe matchedRecipe() {
        // The first recipe that matches, in declaration order, is returned; null means no recipe
        // matched.
        for (UltraRecipe recipe : UltraRecipe.values()) {
            if (matchesRecipe(recipe)) {
                return recipe;
            }
        }
        return null;
    }

    /**
     * Requires an exact match on all 36 cells: a cell with no expected item must be empty, and
     * every other cell must hold that item, with its count ignored. For example, paper at row 2,
     * column 2 plus a diamond at row 2, column 3 matches, but one extra stick anywhere fails.
     */
    private boolean matchesRecipe(UltraRecipe recipe) {
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
                int slot = column + row * GRID_SIZE;
                Item expected = expectedItem(recipe, row, column);
                ItemStack stack = input.getItem(slot);

                if (expected == null) {
                    if (!stack.isEmpty()) {
                        return false;
                    }
                } else if (stack.isEmpty() || stack.getItem() != expected) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Takes one item from each cell the pattern uses. The finally block resets the flag even if a
     * removal throws. The single setChanged afterwards then re-matches what is left, so 5 paper
     * and 5 diamonds become 4 of each, which still matches and shows another ticket.
     */
    private void consumeRecipe(UltraRecipe recipe) {
        suppressResultUpdates = true;
        try {
            for (int row = 0; row < GRID_SIZE; row++) {
                for (int column = 0; column < GRID_SIZE; column++) {
                    if (expectedItem(recipe, row, column) != null) {
                        input.removeItem(column + row * GRID_SIZE, 1);
                    }
                }
            }
        } finally {
            suppressResultUpdates = false;
        }
        input.setChanged();
    }

    private static ItemStack createPreviewStack(UltraRecipe recipe) {
        return switch (recipe) {
            case TICKET -> new ItemStack(CreativeTicketMod.CREATIVE_TICKET);
        };
    }

    private static ItemStack createCraftedStack(UltraRecipe recipe, Player player) {
        return switch (recipe) {
            case TICKET -> new ItemStack(CreativeTicketMod.CREATIVE_TICKET);
        };
    }

    private static Item expectedItem(UltraRecipe recipe, int row, int column) {
        return switch (recipe) {
            case TICKET -> expectedTicketItem(row, column);
        };
    }

    /**
     * The TICKET pattern is paper at row 2, column 2 with a diamond directly to its right at row
     * 2, column 3, which are slots 14 and 15. Every other cell must be empty.
     */
    private static Item expectedTicketItem(int row, int column) {
        if (row == 2 && column == 2) {
            return Items.PAPER;
        }
        if (row == 2 && column == 3) {
            return Items.DIAMOND;
        }
        return null;
    }

    private enum UltraRecipe {
        TICKET
    }

    /**
     * Routes each change to the grid into the menu's slotsChanged, which is how item edits trigger
     * re-matching.
     */
    private static final class CraftingInputContainer extends SimpleContainer {
        private final UltraCrafterMenu menu;

        private CraftingInputContainer(UltraCrafterMenu menu) {
            super(INPUT_SLOT_COUNT);
            this.menu = menu;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            menu.slotsChanged(this);
        }
    }

    /**
     * An output slot that never accepts placed items and allows pickup only while the grid still
     * matches.
     */
    private final class TicketResultSlot extends Slot {
        private TicketResultSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return matchedRecipe() != null;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            UltraRecipe recipe = matchedRecipe();
            if (recipe != null) {
                consumeRecipe(recipe);
            }
            super.onTake(player, stack);
        }
    }
}
