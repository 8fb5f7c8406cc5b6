/*
 * Draws the crafter's background entirely from filled rectangles and reuses the menu's layout
 * constants, so each drawn cell sits under its slot. It paints a translucent panel with an outline
 * and a title strip, then the 6x6 grid, an arrow and a highlighted result cell. Below those it
 * draws three player inventory rows and the hotbar, 58 pixels under their top, which is 3 * 18
 * plus a 4-pixel gap.
 */
package dev.lorlaza.creativeticket.client;

import dev.lorlaza.creativeticket.UltraCrafterMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class UltraCrafterScreen extends AbstractContainerScreen<UltraCrafterMenu> {
    /**
     * Colours are ARGB values; the panel's F0 alpha makes it slightly see-through, while the other
     * colours are opaque.
     */
    private static final int PANEL = 0xF0C9CED2;
    private static final int PANEL_DARK = 0xFF4D565C;
    private static final int PANEL_LIGHT = 0xFFE4E9ED;
    private static final int SLOT = 0xFF8B969E;
    private static final int SLOT_DARK = 0xFF30383E;
    private static final int RESULT = 0xFF21A6B8;

    public UltraCrafterScreen(UltraCrafterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, UltraCrafterMenu.IMAGE_WIDTH, UltraCrafterMenu.IMAGE_HEIGHT);
        this.titleLabelX = 14;
        this.titleLabelY = 6;
        this.inventoryLabelX = UltraCrafterMenu.PLAYER_INVENTORY_X;
        // Places the inventory label 12 pixels above the first inventory row.
        this.inventoryLabelY = UltraCrafterMenu.PLAYER_INVENTORY_Y - 12;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);

        int x = leftPos;
        int y = topPos;

        graphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        graphics.outline(x, y, imageWidth, imageHeight, PANEL_DARK);
        graphics.fill(x + 1, y + 1, x + imageWidth - 1, y + 15, PANEL_LIGHT);

        drawSlotGrid(graphics, x + UltraCrafterMenu.GRID_X, y + UltraCrafterMenu.GRID_Y, UltraCrafterMenu.GRID_SIZE, UltraCrafterMenu.GRID_SIZE);
        drawArrow(graphics, x + 128, y + 68);
        drawSlot(graphics, x + UltraCrafterMenu.RESULT_X, y + UltraCrafterMenu.RESULT_Y, RESULT);
        drawSlotGrid(graphics, x + UltraCrafterMenu.PLAYER_INVENTORY_X, y + UltraCrafterMenu.PLAYER_INVENTORY_Y, 9, 3);
        drawSlotGrid(graphics, x + UltraCrafterMenu.PLAYER_INVENTORY_X, y + UltraCrafterMenu.PLAYER_INVENTORY_Y + 58, 9, 1);
    }

    private static void drawSlotGrid(GuiGraphicsExtractor graphics, int x, int y, int columns, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                drawSlot(graphics, x + column * 18, y + row * 18, SLOT);
            }
        }
    }

    /**
     * Each slot is a 16x16 fill inside a dark 18x18 border that starts one pixel up and to the
     * left. A one-pixel half-transparent white highlight runs along its top and left edges, and
     * the 18-pixel footprint equals the grid step.
     */
    private static void drawSlot(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_DARK);
        graphics.fill(x, y, x + 16, y + 16, color);
        graphics.fill(x + 1, y + 1, x + 16, y + 2, 0x66FFFFFF);
        graphics.fill(x + 1, y + 1, x + 2, y + 16, 0x66FFFFFF);
    }

    /**
     * Builds a right-pointing arrow from a 5-pixel-high shaft and two stepped blocks that form the
     * head, ending a few pixels short of the result slot at x 158.
     */
    private static void drawArrow(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y + 5, x + 18, y + 10, PANEL_DARK);
        graphics.fill(x + 14, y + 1, x + 19, y + 14, PANEL_DARK);
        graphics.fill(x + 19, y + 3, x + 23, y + 12, PANEL_DARK);
    }
}
