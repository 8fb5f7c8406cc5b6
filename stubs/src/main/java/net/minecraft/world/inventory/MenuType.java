// Stands in for Minecraft's MenuType: the kind of a menu, whose client screen MenuScreens looks up.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
