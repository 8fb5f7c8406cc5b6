/*
 * Defines the two custom payloads for flight speed: a multiplier request, and a state update
 * carrying an active flag plus a multiplier. CreativeTicketMod registers the first as
 * server-bound, with a receiver that hands it to CreativeTicketManager, and the second as
 * client-bound.
 */
package dev.lorlaza.creativeticket;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class CreativeTicketNetworking {
    private CreativeTicketNetworking() {
    }

    public record FlightSpeedPayload(float multiplier) implements CustomPacketPayload {
        public static final Type<FlightSpeedPayload> TYPE = new Type<>(CreativeTicketMod.id("flight_speed"));
        /**
         * Writes a single float, and the reader reads one float back, so the stream stays aligned.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FlightSpeedPayload> CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeFloat(payload.multiplier),
                buffer -> new FlightSpeedPayload(buffer.readFloat())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record FlightSpeedStatePayload(boolean active, float multiplier) implements CustomPacketPayload {
        public static final Type<FlightSpeedStatePayload> TYPE = new Type<>(CreativeTicketMod.id("flight_speed_state"));
        /**
         * On the wire the boolean comes first and the float second, and the reader decodes them in
         * that same order; swapping either side would misread both fields.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FlightSpeedStatePayload> CODEC = StreamCodec.of(
                (buffer, payload) -> {
                    buffer.writeBoolean(payload.active);
                    buffer.writeFloat(payload.multiplier);
                },
                buffer -> new FlightSpeedStatePayload(buffer.readBoolean(), buffer.readFloat())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
