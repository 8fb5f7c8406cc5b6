/*
 * Holds a static client-side copy of whether ticket flight-speed control is on and of its
 * multiplier. The networking receiver and the slider write it, and clear() restores the off, 1x
 * defaults.
 */
package dev.lorlaza.creativeticket.client;

final class CreativeTicketClientState {
    private static boolean flightSpeedControlActive;
    private static float flightSpeedMultiplier = 1.0F;

    private CreativeTicketClientState() {
    }

    static boolean isFlightSpeedControlActive() {
        return flightSpeedControlActive;
    }

    static float getFlightSpeedMultiplier() {
        return flightSpeedMultiplier;
    }

    static void updateFlightSpeedControl(boolean active, float multiplier) {
        flightSpeedControlActive = active;
        flightSpeedMultiplier = clamp(multiplier);
    }

    static void setLocalFlightSpeedMultiplier(float multiplier) {
        flightSpeedMultiplier = clamp(multiplier);
    }

    static void clear() {
        flightSpeedControlActive = false;
        flightSpeedMultiplier = 1.0F;
    }

    private static float clamp(float value) {
        // Bounds the value to 1..10: for example, 0.5 becomes 1 and 12 becomes 10.
        return Math.max(1.0F, Math.min(10.0F, value));
    }
}
