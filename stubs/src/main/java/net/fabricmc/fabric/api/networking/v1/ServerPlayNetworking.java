// Stands in for Fabric API's ServerPlayNetworking: the server's end of the stand-in's loopback connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static Set<CustomPacketPayload.Type<?>> getGlobalReceivers() {
        return RECEIVERS.keySet();
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().connection;
        return connection != null && connection.serverPlayer == player && ClientPlayNetworking.getGlobalReceivers().contains(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (canSend(player, payload.type())) {
            ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().transfer(payload));
        }
    }

    // What arrives from the client over the loopback.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler handler = RECEIVERS.get(payload.type());
        if (handler != null) {
            handler.receive(payload, new Context(player.level().getServer(), player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Has no response sender in this stub, unlike Fabric API's context.
     */
    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
