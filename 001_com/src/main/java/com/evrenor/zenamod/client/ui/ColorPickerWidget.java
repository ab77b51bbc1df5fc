/*
 * Holds a 24-bit RGB color and draws it as a panel with a preview swatch, a hex label, three
 * channel sliders and a Reset label. Input arrives through mouseClicked, mouseDragged and
 * mouseReleased, which share currentColor and draggingSlider with render. A click on a slider row
 * records that row in draggingSlider, and later drags keep writing into that channel until release
 * clears it. render and mouseClicked each compute the same layout offsets, so moving a part means
 * changing both.
 */
package com.evrenor.zenamod.client.ui;

import com.evrenor.zenamod.client.config.ZenaConfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A 3-slider RGB color picker widget.
 *
 * Renders inline within a screen. Supports mouse drag on sliders,
 * a live hex preview swatch, and a Reset button.
 */
public class ColorPickerWidget {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 130;
    private static final int SLIDER_W = 150;
    private static final int SLIDER_H = 8;
    private static final int HANDLE_W = 4;
    private static final int HANDLE_H = 12;
    private static final int SWATCH_SIZE = 30;

    private int currentColor;
    private final int defaultColor;
    private int x, y;
    private boolean visible = false;
    /**
     * -1 means no drag is active. Otherwise the value picks the channel that updateSliderValue
     * overwrites.
     */
    private int draggingSlider = -1; // 0=R, 1=G, 2=B

    public ColorPickerWidget(int defaultColor) {
        // The mask drops any alpha byte, so 0xFF123456 is stored as 0x123456.
        this.defaultColor = defaultColor & 0xFFFFFF;
        this.currentColor = this.defaultColor;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setVisible(boolean v) { this.visible = v; }
    public boolean isVisible() { return visible; }

    public int getColor() { return currentColor; }

    public void setColor(int rgb) { this.currentColor = rgb & 0xFFFFFF; }

    public void reset() { this.currentColor = this.defaultColor; }

    /**
     * Render the color picker.
     */
    public void render(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY, ZenaConfig config) {
        if (!visible) return;

        // Panel background
        NeonUI.drawPanel(ctx, x, y, WIDTH, HEIGHT, config);

        // Unpacks the 0xRRGGBB value, so 0x123456 gives r=0x12, g=0x34, b=0x56.
        int r = (currentColor >> 16) & 0xFF;
        int g = (currentColor >> 8) & 0xFF;
        int b = currentColor & 0xFF;

        // Preview swatch + hex label
        int swatchX = x + 8;
        int swatchY = y + 6;
        // currentColor has no alpha, so full opacity is added here or the fill would be
        // transparent.
        ctx.fill(swatchX, swatchY, swatchX + SWATCH_SIZE, swatchY + SWATCH_SIZE, 0xFF000000 | currentColor);
        NeonUI.drawNeonBorder(ctx, swatchX, swatchY, SWATCH_SIZE, SWATCH_SIZE, currentColor);
        String hex = String.format("#%06X", currentColor);
        ctx.text(font, hex, swatchX + SWATCH_SIZE + 8, swatchY + 11, 0xFFFFFFFF, false);

        // RGB sliders
        int sliderX = x + 24;
        int sliderStartY = y + 42;
        int sliderGap = 22;

        drawSlider(ctx, font, sliderX, sliderStartY, "R", r, 0xFF0000, mouseX, mouseY, config);
        drawSlider(ctx, font, sliderX, sliderStartY + sliderGap, "G", g, 0x00FF00, mouseX, mouseY, config);
        drawSlider(ctx, font, sliderX, sliderStartY + sliderGap * 2, "B", b, 0x0000FF, mouseX, mouseY, config);

        // Reset button
        int resetX = x + 8;
        int resetY = y + HEIGHT - 20;
        String resetText = "Reset";
        // The hover box is the measured text width plus 4 px padding on each side, and it is 12 px
        // tall.
        int resetW = font.width(resetText) + 8;
        boolean resetHovered = mouseX >= resetX && mouseX < resetX + resetW
                && mouseY >= resetY && mouseY < resetY + 12;
        int resetColor = resetHovered ? NeonUI.DANGER : NeonUI.TEXT_SECONDARY;
        NeonUI.drawGlowText(ctx, font, resetText, resetX + 4, resetY, resetColor);
    }

    private void drawSlider(GuiGraphicsExtractor ctx, Font font, int sx, int sy,
                            String label, int value, int channelColor, int mouseX, int mouseY, ZenaConfig config) {
        // Label
        int labelColor = switch (label) {
            case "R" -> 0xFFFF4444;
            case "G" -> 0xFF44FF44;
            default  -> 0xFF4488FF;
        };
        ctx.text(font, label + ":", sx - 16, sy - 1, labelColor, false);

        // Slider track (gradient from black to channel color)
        int steps = 30;
        // 150 / 30 gives 5 px steps, so the 30 steps cover exactly the 150 px track.
        int stepW = SLIDER_W / steps;
        for (int i = 0; i < steps; i++) {
            // Dividing by steps - 1 makes the last step (i=29) reach t=1, which is the full
            // channel color. The first step (t=0) is black.
            float t = (float) i / (steps - 1);
            int cr = (int)((channelColor >> 16 & 0xFF) * t);
            int cg = (int)((channelColor >> 8 & 0xFF) * t);
            int cb = (int)((channelColor & 0xFF) * t);
            int col = 0xFF000000 | (cr << 16) | (cg << 8) | cb;
            ctx.fill(sx + i * stepW, sy, sx + (i + 1) * stepW, sy + SLIDER_H, col);
        }

        // Handle
        float ratio = value / 255f;
        // The handle travels only SLIDER_W - HANDLE_W = 146 px, so at value 255 it sits at sx+146
        // and ends flush with the track.
        int handleX = sx + (int)(ratio * (SLIDER_W - HANDLE_W));
        // (12 - 8) / 2 = 2, so the handle sticks out 2 px above and below the 8 px track.
        int handleY = sy - (HANDLE_H - SLIDER_H) / 2;
        ctx.fill(handleX, handleY, handleX + HANDLE_W, handleY + HANDLE_H, 0xFFFFFFFF);

        // Value text
        String valText = String.valueOf(value);
        ctx.text(font, valText, sx + SLIDER_W + 4, sy - 1, 0xFFE8E8EE, false);
    }

    /**
     * Handle mouse click. Returns true if consumed.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (!visible) return false;
        // A click outside the panel hides the widget and returns false, so the screen can still
        // handle that click. The edges themselves count as inside.
        if (mouseX < x || mouseX > x + WIDTH || mouseY < y || mouseY > y + HEIGHT) {
            visible = false;
            return false;
        }

        // Reset button
        int resetX = x + 8;
        int resetY = y + HEIGHT - 20;
        // The hit area here is a fixed 50x12 box.
        if (mouseX >= resetX && mouseX < resetX + 50 && mouseY >= resetY && mouseY < resetY + 12) {
            reset();
            return true;
        }

        // Sliders
        int sliderX = x + 24;
        int sliderStartY = y + 42;
        int sliderGap = 22;

        for (int i = 0; i < 3; i++) {
            int sy = sliderStartY + i * sliderGap;
            int handleY = sy - (HANDLE_H - SLIDER_H) / 2;
            // Rows are hit-tested against the taller handle band rather than the track, and the
            // test includes the right edge.
            if (mouseX >= sliderX && mouseX <= sliderX + SLIDER_W
                    && mouseY >= handleY && mouseY <= handleY + HANDLE_H) {
                draggingSlider = i;
                // The channel jumps to the click position at once, before any drag happens.
                updateSliderValue(mouseX, sliderX);
                return true;
            }
        }

        // Clicks inside the panel that hit nothing are still reported as handled.
        return true; // consume clicks within the widget
    }

    /**
     * Handle mouse drag.
     */
    public boolean mouseDragged(int mouseX, int mouseY) {
        // Drags change nothing unless mouseClicked started one on a slider.
        if (!visible || draggingSlider == -1) return false;
        int sliderX = x + 24;
        // Only mouseX matters, so a drag that wanders off the row vertically keeps adjusting the
        // channel.
        updateSliderValue(mouseX, sliderX);
        return true;
    }

    /**
     * Handle mouse released.
     */
    public boolean mouseReleased() {
        if (draggingSlider != -1) {
            draggingSlider = -1;
            return true;
        }
        return false;
    }

    private void updateSliderValue(int mouseX, int sliderX) {
        // For example, mouseX = sliderX + 75 gives 75/150 = 0.5, and Math.round(127.5) = 128.
        float ratio = (float)(mouseX - sliderX) / SLIDER_W;
        // Clamped to [0,1], so dragging past either end pins the value at 0 or 255.
        ratio = Math.max(0, Math.min(1, ratio));
        int val = Math.round(ratio * 255);

        int r = (currentColor >> 16) & 0xFF;
        int g = (currentColor >> 8) & 0xFF;
        int b = currentColor & 0xFF;

        switch (draggingSlider) {
            case 0 -> r = val;
            case 1 -> g = val;
            case 2 -> b = val;
        }

        // The rebuilt color has no alpha byte, which matches the masking done in the constructor
        // and setColor.
        currentColor = (r << 16) | (g << 8) | b;
    }

    public int getWidth() { return WIDTH; }
    public int getHeight() { return HEIGHT; }
}
