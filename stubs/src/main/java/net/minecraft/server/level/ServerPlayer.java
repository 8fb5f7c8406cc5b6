// Stands in for Minecraft's ServerPlayer: game mode, messages (printed by the stand-in game) and open menus.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import standin.StandInGame;

public class ServerPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        StandInGame.print("[chat] " + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        StandInGame.actionBar = message.getString();
    }

    public GameType gameMode() {
        return gameMode;
    }

    public boolean setGameMode(GameType gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        getAbilities().mayfly = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        getAbilities().flying = gameMode == GameType.SPECTATOR || getAbilities().mayfly && getAbilities().flying;
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
        getAbilities().invulnerable = getAbilities().mayfly;
        return true;
    }

    /**
     * Does nothing here; Minecraft sends the changed abilities to the player's client.
     */
    public void onUpdateAbilities() {
    }

    public OptionalInt openMenu(MenuProvider provider) {
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // A null menu is not checked here; Minecraft returns an empty OptionalInt in that case.
        containerMenu = menu;
        Minecraft client = Minecraft.getInstance();
        if (client.connection != null && client.connection.serverPlayer == this) {
            MenuScreens.create(menu.getType(), client, containerCounter, provider.getDisplayName());
        }
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            containerMenu = inventoryMenu;
        }
    }

    // The stand-in game has no item entities: a drop only stands here for the mod's mixin to target.
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        return null;
    }
}
