// Stands in for Fabric API's ClientPlayNetworking: the client's end of the stand-in's loopback connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static Set<CustomPacketPayload.Type<?>> getGlobalReceivers() {
        return RECEIVERS.keySet();
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().connection != null && ServerPlayNetworking.getGlobalReceivers().contains(type);
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().connection;
        // With no connection the payload is dropped silently in this stub, unlike Fabric API,
        // which throws IllegalStateException.
        if (connection != null) {
            ServerPlayNetworking.receive(connection.serverPlayer, PayloadTypeRegistry.serverboundPlay().transfer(payload));
        }
    }

    // What arrives from the server over the loopback.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler handler = RECEIVERS.get(payload.type());
        if (handler != null) {
            handler.receive(payload, new Context(Minecraft.getInstance()));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Holds only the client in this stub, unlike Fabric API's context, which also gives the player
     * and a response sender.
     */
    public record Context(Minecraft client) {
    }
}
