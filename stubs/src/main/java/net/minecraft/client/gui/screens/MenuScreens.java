// Stands in for Minecraft's MenuScreens: the client screen made for each menu type the server opens.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        // An unregistered type is skipped silently here; Minecraft logs a warning.
        if (constructor != null) {
            constructor.fromPacket(title, type, minecraft, containerId);
        }
    }

    interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        // Vanilla menu types make their own menu here; the stand-in has none that open a screen.
        default void fromPacket(Component title, MenuType<T> type, Minecraft minecraft, int containerId) {
            throw new UnsupportedOperationException("No client menu for " + type);
        }

        U create(T menu, Inventory inventory, Component title);
    }
}
