/*
 * An inventory slider that maps its 0..1 position linearly onto a 1x to 10x flight multiplier; it
 * is visible and usable only while control is active.
 */
package dev.lorlaza.creativeticket.client;

import dev.lorlaza.creativeticket.CreativeTicketNetworking;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

final class FlightSpeedSlider extends AbstractSliderButton {
    private static final float MIN_MULTIPLIER = 1.0F;
    private static final float MAX_MULTIPLIER = 10.0F;

    FlightSpeedSlider(int x, int y, int width) {
        super(x, y, width, 18, Component.empty(), normalize(CreativeTicketClientState.getFlightSpeedMultiplier()));
        refreshVisibility();
        updateMessage();
    }

    void refresh() {
        refreshVisibility();
        float serverMultiplier = CreativeTicketClientState.getFlightSpeedMultiplier();
        double normalized = normalize(serverMultiplier);
        // applyValue already writes the slider's own value into the state, so ticks normally find
        // no difference. Only an outside change larger than 0.001 of the range moves the handle.
        if (Math.abs(this.value - normalized) > 0.001) {
            this.value = normalized;
            updateMessage();
        }
    }

    @Override
    protected void updateMessage() {
        this.setMessage(Component.literal(String.format(Locale.ROOT, "Ticket fly speed: %.1fx", currentMultiplier())));
    }

    @Override
    protected void applyValue() {
        float multiplier = currentMultiplier();
        CreativeTicketClientState.setLocalFlightSpeedMultiplier(multiplier);
        // The local multiplier is always updated, but a packet is sent only while control is
        // active and the connection can carry that payload type.
        if (CreativeTicketClientState.isFlightSpeedControlActive()
                && ClientPlayNetworking.canSend(CreativeTicketNetworking.FlightSpeedPayload.TYPE)) {
            ClientPlayNetworking.send(new CreativeTicketNetworking.FlightSpeedPayload(multiplier));
        }
    }

    private void refreshVisibility() {
        this.visible = CreativeTicketClientState.isFlightSpeedControlActive();
        this.active = this.visible;
    }

    private float currentMultiplier() {
        // Linear mapping: position 0.5 gives 1 + 0.5 * 9 = 5.5x.
        return (float) (MIN_MULTIPLIER + this.value * (MAX_MULTIPLIER - MIN_MULTIPLIER));
    }

    /**
     * The clamped inverse of currentMultiplier: 5.5 gives (5.5 - 1) / 9 = 0.5, and 12 clamps to
     * give 1.0.
     */
    private static double normalize(float multiplier) {
        float clamped = Math.max(MIN_MULTIPLIER, Math.min(MAX_MULTIPLIER, multiplier));
        return (clamped - MIN_MULTIPLIER) / (MAX_MULTIPLIER - MIN_MULTIPLIER);
    }
}
