/*
 * Turns using the ticket item into a session request: only the server side with a server player
 * acts, asking the manager to start with one ticket and failing when the manager refuses.
 */
package dev.lorlaza.creativeticket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class CreativeTicketItem extends Item {
    public CreativeTicketItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        return CreativeTicketManager.start(serverPlayer, 1) ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
    }
}
