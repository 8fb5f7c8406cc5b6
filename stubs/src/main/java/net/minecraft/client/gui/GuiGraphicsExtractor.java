// Stands in for Minecraft's GuiGraphicsExtractor: fills rectangles of an image, blending by alpha.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;

public class GuiGraphicsExtractor {
    private final BufferedImage image;

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        float alpha = (color >>> 24) / 255.0F;
        for (int y = Math.max(0, Math.min(y1, y2)); y < Math.min(image.getHeight(), Math.max(y1, y2)); y++) {
            for (int x = Math.max(0, Math.min(x1, x2)); x < Math.min(image.getWidth(), Math.max(x1, x2)); x++) {
                int under = image.getRGB(x, y);
                int blended = 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int channel = Math.round(((color >> shift) & 0xFF) * alpha + ((under >> shift) & 0xFF) * (1.0F - alpha));
                    blended |= channel << shift;
                }
                image.setRGB(x, y, blended);
            }
        }
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }
}
