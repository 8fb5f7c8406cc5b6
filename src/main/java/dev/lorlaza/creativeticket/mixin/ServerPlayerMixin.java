/*
 * Hooks the start of the server player's item drop. When the ticket manager says the drop must be
 * blocked, it cancels the call with a null result, so the rest of the drop method never runs.
 */
package dev.lorlaza.creativeticket.mixin;

import dev.lorlaza.creativeticket.CreativeTicketManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;", at = @At("HEAD"), cancellable = true)
    private void creativeticket$blockDrop(ItemStack stack, boolean throwRandomly, boolean retainOwnership, CallbackInfoReturnable<ItemEntity> callback) {
        // The cast goes through Object because this mixin class only becomes part of ServerPlayer
        // when it is applied at load time.
        if (CreativeTicketManager.shouldBlockDrop((ServerPlayer) (Object) this, stack)) {
            callback.setReturnValue(null);
        }
    }
}
