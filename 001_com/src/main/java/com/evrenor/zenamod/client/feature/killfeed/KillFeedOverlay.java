/*
 * Turns increases in the local player's kill, death and assist counters from GameState into short
 * text entries stacked at a corner of the screen. tick() compares each counter with its previous
 * value, queues one entry per unit of increase, and tracks a kill streak that adds a bonus entry
 * at exactly 3, 5 or 10. Outside the GAME phase it only resyncs the previous values and zeroes the
 * streak, so counts gained there produce nothing. render() drops entries older than 3.5 s and
 * draws the rest, newest lowest, sliding in from the right and fading over 500 ms.
 */
package com.evrenor.zenamod.client.feature.killfeed;

import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.compat.ZenCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Kill feed configurable. Sequential stack with slide animation, fade out after 3s.
 * Displays kills, deaths, assists and streaks with color-coded types.
 */
public class KillFeedOverlay extends Feature {

    /**
     * Each entry lives 3000 + 500 = 3500 ms in total.
     */
    private static final long DISPLAY_DURATION_MS = 3000;
    private static final long FADE_DURATION_MS = 500;
    private static final long SLIDE_DURATION_MS = 200;
    private static final int ENTRY_HEIGHT = 16;
    private static final int ENTRY_PADDING = 4;
    /**
     * Used both as the default gap from the screen's right edge and in the slide-in distance.
     */
    private static final int RIGHT_MARGIN = 4;
    private static final int ACCENT_BAR_WIDTH = 2;

    // Couleur fixe des notifications de streak
    private static final int COLOR_STREAK = 0xF59E0B;

    private enum NotificationType { KILL, DEATH, ASSIST, STREAK }

    private static class Notification {
        final String text;
        final long timestamp;
        final NotificationType type;

        Notification(String text, long timestamp, NotificationType type) {
            this.text = text;
            this.timestamp = timestamp;
            this.type = type;
        }
    }

    /**
     * Baselines from the previous tick; only positive differences against them produce entries.
     */
    private int prevKills = 0;
    private int prevDeaths = 0;
    private int prevAssists = 0;
    private int killStreak = 0;
    /**
     * Kept oldest first; tick() appends and render() prunes expired entries.
     */
    private final List<Notification> notifications = new ArrayList<>();

    public KillFeedOverlay(GameState gameState, ZenaConfig config) {
        super("kill_feed", "Kill Feed", gameState, config);
    }

    @Override
    public void tick(Minecraft client) {
        // While disabled the baselines are not updated, so re-enabling during a game turns any
        // change made in between into entries at once.
        if (!isEnabled()) return;

        if (gameState.getPhase() != GamePhase.GAME) {
            prevKills = gameState.getMyKills();
            prevDeaths = gameState.getMyDeaths();
            prevAssists = gameState.getMyAssists();
            killStreak = 0;
            return;
        }

        long now = System.currentTimeMillis();
        int currentKills = gameState.getMyKills();
        int currentDeaths = gameState.getMyDeaths();
        int currentAssists = gameState.getMyAssists();

        // If a counter goes down the loop does not run, and the baseline still follows it down.
        int newKills = currentKills - prevKills;
        for (int i = 0; i < newKills; i++) {
            killStreak++;
            notifications.add(new Notification("Kill!", now, NotificationType.KILL));
            // Checked after every single kill, so a jump from 0 to 3 in one tick gives three
            // "Kill!" entries plus "TRIPLE KILL!".
            checkStreak(now);
        }

        int newDeaths = currentDeaths - prevDeaths;
        for (int i = 0; i < newDeaths; i++) {
            // Deaths are handled after kills, so a kill and a death in the same tick count the
            // kill toward the streak and then reset it.
            killStreak = 0;
            notifications.add(new Notification("Death", now, NotificationType.DEATH));
        }

        int newAssists = currentAssists - prevAssists;
        for (int i = 0; i < newAssists; i++) {
            notifications.add(new Notification("Assist", now, NotificationType.ASSIST));
        }

        prevKills = currentKills;
        prevDeaths = currentDeaths;
        prevAssists = currentAssists;
    }

    private void checkStreak(long now) {
        String streakText = null;
        // Exact matches only: streaks of 4, 6 to 9, or above 10 add nothing.
        if (killStreak == 3) streakText = "TRIPLE KILL!";
        else if (killStreak == 5) streakText = "PENTA KILL!";
        else if (killStreak == 10) streakText = "LEGENDARY!";

        if (streakText != null) {
            notifications.add(new Notification(streakText, now, NotificationType.STREAK));
        }
    }

    // Retourne la couleur néon pour chaque type de notification
    private int typeColor(NotificationType type) {
        return switch (type) {
            // The alpha byte is masked off so withAlpha controls transparency.
            case KILL   -> NeonUI.accent3(config) & 0xFFFFFF;
            case DEATH  -> NeonUI.accent2(config) & 0xFFFFFF;
            case ASSIST -> NeonUI.accent1(config) & 0xFFFFFF;
            case STREAK -> COLOR_STREAK;
        };
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (!isEnabled()) return;
        if (gameState.getPhase() != GamePhase.GAME) return;
        if (ZenCompat.screen(Minecraft.getInstance()) instanceof InterfaceEditScreen) return;

        long now = System.currentTimeMillis();

        // Remove expired notifications
        Iterator<Notification> it = notifications.iterator();
        while (it.hasNext()) {
            Notification n = it.next();
            // Entries older than 3500 ms are removed before drawing, so the list cannot grow past
            // what is on screen.
            if (now - n.timestamp > DISPLAY_DURATION_MS + FADE_DURATION_MS) {
                it.remove();
            }
        }

        if (notifications.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // A negative config value means the default position; a saved one is the top-left corner
        // of the editor's box. Entries are right-aligned so that they end at startX.
        int startX = config.getKillFeedX() >= 0 ? config.getKillFeedX() + InterfaceEditScreen.KILL_FEED_W : screenW - RIGHT_MARGIN;
        // startX is the right edge where entries end. startY is the top of the newest entry: with
        // a saved position it is aligned to the bottom of the editor box, otherwise 60 px above
        // the screen bottom.
        int startY = config.getKillFeedY() >= 0 ? config.getKillFeedY() + InterfaceEditScreen.KILL_FEED_H - ENTRY_HEIGHT : screenH - 60;

        int visibleIndex = 0;

        // Newest at the bottom, older ones stacked above
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notification n = notifications.get(i);
            long age = now - n.timestamp;

            float alpha;
            if (age > DISPLAY_DURATION_MS) {
                float fadeProgress = (float) (age - DISPLAY_DURATION_MS) / FADE_DURATION_MS;
                // Example: age 3250 gives fade progress 0.5 and alpha 0.5.
                alpha = 1.0f - Math.min(1.0f, fadeProgress);
            } else {
                alpha = 1.0f;
            }

            // Only an entry aged exactly 3500 ms reaches zero here, and it does not take a stack
            // slot.
            if (alpha <= 0.0f) continue;

            // Slide animation
            float slideProgress = Math.min(1.0f, (float) age / SLIDE_DURATION_MS);
            int textWidth = font.width(n.text);
            // Text plus padding on both sides, the accent bar and a 2 px gap after it.
            int boxWidth = textWidth + ENTRY_PADDING * 2 + ACCENT_BAR_WIDTH + 2;
            // At age 0 a 40 px box is shifted 44 px right, which with the default startX puts its
            // left edge at the screen edge; it reaches its place at 200 ms.
            int slideOffset = (int) ((1.0f - slideProgress) * (boxWidth + RIGHT_MARGIN));

            int entryX = startX - boxWidth + slideOffset;
            // Each older visible entry sits 18 px higher: its height plus 2.
            int entryY = startY - visibleIndex * (ENTRY_HEIGHT + 2);

            // Background peaks at 184 alpha and fades with the entry.
            int bgAlpha = (int) (0xB8 * alpha);
            int neonColor = typeColor(n.type);

            // Neon background
            drawContext.fill(entryX, entryY,
                    entryX + boxWidth, entryY + ENTRY_HEIGHT,
                    NeonUI.withAlpha(NeonUI.bgPanel(config) & 0xFFFFFF, bgAlpha));

            // Neon left accent bar
            int accentAlpha = (int) (0xFF * alpha);
            drawContext.fill(entryX, entryY,
                    entryX + ACCENT_BAR_WIDTH, entryY + ENTRY_HEIGHT,
                    NeonUI.withAlpha(neonColor, accentAlpha));

            // Text in neon color
            int textAlpha = (int) (0xFF * alpha);
            int textColor = NeonUI.withAlpha(neonColor, textAlpha);
            // Text starts after the accent bar, its 2 px gap and the padding.
            drawContext.text(font, n.text,
                    entryX + ACCENT_BAR_WIDTH + 2 + ENTRY_PADDING, entryY + ENTRY_PADDING, textColor, true);

            visibleIndex++;
        }
    }

    @Override
    public void onReset() {
        // Baselines go back to zero; if the next tick comes during GAME with non-zero counters, it
        // emits entries for all existing counts.
        prevKills = 0;
        prevDeaths = 0;
        prevAssists = 0;
        killStreak = 0;
        notifications.clear();
    }
}
