/*
 * Checks how evenly the player clicks and reports the result to the server. onLeftClick keeps the
 * last 40 click times, in milliseconds, as one burst. Once the window is full and the 5 s report
 * cooldown has passed, analyze works out the clicks per second and the spread of the gaps between
 * clicks. sendReport then packs those numbers, a running flag count and the raw gaps into a
 * packet. All of this state is static and shared, and reset clears it.
 */
package com.evrenor.zenamod.client.anticheat;

import com.evrenor.zenamod.client.platform.PlatformHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side CPS anticheat. Measures click timing consistency over a window of clicks and
 * reports the result to the server, counting consecutive suspicious windows.
 */
public final class ClickAnalyzer {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/ClickAnalyzer");

    private static final int SAMPLE_SIZE = 40;
    private static final double STDDEV_THRESHOLD = 6.0;
    private static final int MIN_CPS_TO_ANALYZE = 7;     // don't bother below 7 CPS
    private static final long REPORT_COOLDOWN_MS = 5_000L;
    private static final long MAX_GAP_MS = 600L; // reset on gap > 600ms

    private static final byte PACKET_CLICK_REPORT = 7;

    private static final Deque<Long> clickTimestamps = new ArrayDeque<>();
    private static long lastReportMs = 0;
    private static int flagCount = 0; // consecutive suspicious windows

    private ClickAnalyzer() {}

    public static void onLeftClick() {
        long now = System.nanoTime() / 1_000_000L; // ms

        // Reset on long gap (player stopped clicking, new burst starting)
        Long last = clickTimestamps.peekLast();
        // A gap over 600 ms starts a new burst, so one pause cannot blend slow and fast clicking
        // into a single window.
        if (last != null && (now - last) > MAX_GAP_MS) {
            clickTimestamps.clear();
        }

        clickTimestamps.addLast(now);
        while (clickTimestamps.size() > SAMPLE_SIZE) {
            clickTimestamps.removeFirst();
        }

        // Nothing is analyzed until 40 clicks (39 gaps) are in the window.
        if (clickTimestamps.size() < SAMPLE_SIZE) return;
        if ((now - lastReportMs) < REPORT_COOLDOWN_MS) return;

        analyze(now);
    }

    private static void analyze(long now) {
        Long[] stamps = clickTimestamps.toArray(new Long[0]);
        int n = stamps.length;

        // Compute inter-click intervals
        double[] intervals = new double[n - 1];
        for (int i = 1; i < n; i++) {
            intervals[i - 1] = stamps[i] - stamps[i - 1];
        }

        // Duration of the window
        long windowMs = stamps[n - 1] - stamps[0];
        // Guards the division below. Equal first and last stamps would make the rate infinite.
        if (windowMs <= 0) return;

        // Example: 39 gaps over 3900 ms gives 39 * 1000 / 3900 = 10 CPS, which is above the
        // minimum of 7.
        double cps = (n - 1) * 1000.0 / windowMs;
        if (cps < MIN_CPS_TO_ANALYZE) {
            // This return comes before lastReportMs is updated and before any report is sent, so
            // the next full-window click is analyzed again right away.
            flagCount = 0; // not suspicious at low CPS
            return;
        }

        // Mean
        double mean = 0;
        for (double v : intervals) mean += v;
        mean /= intervals.length;

        // Stddev
        double variance = 0;
        for (double v : intervals) {
            double d = v - mean;
            variance += d * d;
        }
        variance /= intervals.length;
        // This is the population standard deviation of the gaps in milliseconds. If every gap is
        // 100 ms, it is 0 and counts as suspicious, since it is under 6.
        double stddev = Math.sqrt(variance);

        // Flag if the interval stddev is very low
        boolean suspicious = (stddev < STDDEV_THRESHOLD) && (cps >= MIN_CPS_TO_ANALYZE);

        // The counter climbs by one per suspicious window and falls by one per normal window,
        // never going below zero.
        if (suspicious) flagCount++;
        else flagCount = Math.max(0, flagCount - 1);

        lastReportMs = now;
        sendReport(cps, stddev, flagCount);
    }

    /**
     * Payload layout: id byte 7, float CPS, float stddev, int flag count, int gap count, then that
     * many float gaps. With a full window that is 39 gaps.
     */
    private static void sendReport(double cps, double stddev, int flags) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeByte(PACKET_CLICK_REPORT);
            out.writeFloat((float) cps);
            out.writeFloat((float) stddev);
            out.writeInt(flags);
            // Write raw timestamp deltas for server-side analysis
            Long[] stamps = clickTimestamps.toArray(new Long[0]);
            int n = stamps.length - 1;
            out.writeInt(n);
            for (int i = stamps.length - n; i < stamps.length; i++) {
                out.writeFloat((float)(stamps[i] - stamps[i - 1]));
            }
            out.flush();
            PlatformHelper.sendModQoLPacket(baos.toByteArray());
        } catch (IOException e) {
            LOGGER.warn("Failed to send click report: {}", e.getMessage());
        }
    }

    public static void reset() {
        clickTimestamps.clear();
        lastReportMs = 0;
        flagCount = 0;
    }
}
