/*
 * A block that opens the Ultra Crafter menu whenever a player uses it, whether empty-handed or
 * holding an item. Both use paths go through open, which on the server hands a shared provider to
 * the player. The provider sends Unit as opening data, matching the Unit codec of the menu type
 * registered in CreativeTicketMod, and builds the server-side UltraCrafterMenu.
 */
package dev.lorlaza.creativeticket;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class UltraCrafterBlock extends Block {
    private static final Component TITLE = Component.translatable("container.creativeticket.ultra_crafter");

    public UltraCrafterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return open(level, player);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return open(level, player);
    }

    /**
     * The client returns SUCCESS without opening anything. The server opens the menu and returns
     * SUCCESS_SERVER. On the server side, a player that is not a ServerPlayer opens nothing, yet
     * the call still reports success.
     */
    private static InteractionResult open(Level level, Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(UltraCrafterMenuProvider.INSTANCE);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    private static final class UltraCrafterMenuProvider implements ExtendedMenuProvider<Unit> {
        /**
         * One shared instance is enough because the provider keeps no per-player state.
         */
        private static final UltraCrafterMenuProvider INSTANCE = new UltraCrafterMenuProvider();

        @Override
        public Unit getScreenOpeningData(ServerPlayer player) {
            return Unit.INSTANCE;
        }

        @Override
        public Component getDisplayName() {
            return TITLE;
        }

        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
            return new UltraCrafterMenu(containerId, inventory);
        }
    }
}
