/*
 * Records, on Windows, where physical left clicks come from and reports counts to the server. A
 * daemon thread installs a low-level mouse hook. It logs each left-button-down made while this
 * process owns the foreground window into a 32-slot ring, with bit 1 for injected events and bit 2
 * for events carrying extra info. onLeftPress, called from the game thread, pairs each in-game
 * press one-to-one with the oldest unused hook event under one second old and counts it as
 * injected, extra-info or unmatched. Every 10 s a press also sends those counts, the hook state
 * and the restart count, plus a mouse device list the first time. Off Windows the state stays
 * unsupported and only totals are counted.
 */
package com.evrenor.zenamod.client.anticheat;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;
import com.evrenor.zenamod.client.platform.PlatformHelper;
import com.evrenor.zenamod.compat.ZenCompat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.ref.Reference;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InputSourceMonitor {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/InputMonitor");

    /**
     * The three state bytes are written as-is into every report.
     */
    private static final byte PACKET_INPUT_REPORT = 8;
    private static final byte STATE_UNSUPPORTED = 0;
    private static final byte STATE_ACTIVE = 1;
    private static final byte STATE_FAILED = 2;

    private static final int WH_MOUSE_LL = 14;
    private static final int WM_LBUTTONDOWN = 0x0201;
    private static final int WM_QUIT = 0x0012;
    private static final int LLMHF_INJECTED = 0x00000001;
    private static final int LLMHF_LOWER_IL_INJECTED = 0x00000002;
    private static final int RIM_TYPEMOUSE = 0;
    private static final int RIDI_DEVICENAME = 0x20000007;

    // Timing-match window: maximum age of a hook event that can still be matched to a click.
    private static final long MATCH_WINDOW_NS = 1_000_000_000L;
    private static final long REPORT_INTERVAL_MS = 10_000L;
    /**
     * The ring holds 32 hook events. After that, new events overwrite the oldest slots whether or
     * not they were consumed.
     */
    private static final int RING = 32;

    /**
     * Volatile because the hook thread writes it while the game thread reads it.
     */
    private static volatile byte state = STATE_UNSUPPORTED;
    /**
     * restartHook needs this to post WM_QUIT to the hook thread. It stays 0 until a hook thread
     * has run.
     */
    private static volatile int hookThreadId;
    private static final Object LOCK = new Object();
    /**
     * evTime 0 marks an empty slot. Bit 0x80 in evFlags marks a consumed event. Both arrays and
     * evHead are shared with the hook thread and are accessed only under LOCK.
     */
    private static final long[] evTime = new long[RING];
    private static final byte[] evFlags = new byte[RING];
    private static int evHead;

    /**
     * Per-report counters, reset after each send. Only onLeftPress, sendReport and reset touch
     * them.
     */
    private static int total;
    private static int injected;
    private static int unmatched;
    private static int extraInfo;

    // Successive unmatched clicks mean the hook is dead or being flooded; the hook is then
    // torn down and re-registered.
    private static int consecutiveUnmatched;
    /**
     * Never cleared by reset, so the limit of 20 restarts holds for the whole run.
     */
    private static int restarts;

    private static long lastReportMs;
    /**
     * Once true, reports carry an empty device string until reset clears it.
     */
    private static boolean devicesSent;

    /**
     * Stays 0 off Windows, where the hook is never started.
     */
    private static final int OWN_PID = Platform.isWindows() ? Kernel32.INSTANCE.GetCurrentProcessId() : 0;

    private InputSourceMonitor() {}

    // Own binding of GetRawInputDeviceInfo with a raw char[] buffer. StdCall so the stdcall
    // convention is honored on 32-bit Windows.
    interface User32Ext extends StdCallLibrary {
        User32Ext INSTANCE = Native.load("user32", User32Ext.class, W32APIOptions.UNICODE_OPTIONS);
        int GetRawInputDeviceInfo(WinNT.HANDLE hDevice, int uiCommand, char[] pData, IntByReference pcbSize);
    }

    /**
     * Each call creates a fresh hook thread, including calls from restartHook. A daemon thread
     * does not keep the JVM alive.
     */
    public static void start() {
        if (!Platform.isWindows()) return;
        try {
            Thread t = new Thread(InputSourceMonitor::runHook, "ZenaMod-InputMonitor");
            t.setDaemon(true);
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        } catch (Throwable e) {
            state = STATE_FAILED;
            LOGGER.warn("Input monitor start failed: {}", e.toString());
        }
    }

    private static void runHook() {
        // SetWindowsHookEx returns the handle only after the callback has been built. A
        // one-element array lets the lambda read the handle later for CallNextHookEx.
        final WinUser.HHOOK[] self = new WinUser.HHOOK[1];
        // Strong reference held for the hook's lifetime so GC cannot reclaim the callback → crash.
        WinUser.LowLevelMouseProc proc = null;
        try {
            hookThreadId = Kernel32.INSTANCE.GetCurrentThreadId();
            proc = (nCode, wParam, info) -> {
                try {
                    // Negative nCode values are passed straight on, as the hook protocol requires.
                    // Only left-button-down events are recorded, and only while this process owns
                    // the foreground window.
                    if (nCode >= 0 && wParam.intValue() == WM_LBUTTONDOWN && foregroundIsMinecraft()) {
                        byte flags = 0;
                        if ((info.flags & (LLMHF_INJECTED | LLMHF_LOWER_IL_INJECTED)) != 0) flags |= 1;
                        if (info.dwExtraInfo != null && info.dwExtraInfo.longValue() != 0L) flags |= 2;
                        synchronized (LOCK) {
                            // nanoTime is the same clock onLeftPress uses, so age comparisons
                            // across the two threads are valid.
                            evTime[evHead] = System.nanoTime();
                            evFlags[evHead] = flags;
                            evHead = (evHead + 1) % RING;
                        }
                    }
                } catch (Throwable ignored) { }
                // The event is always forwarded to the next hook, even if recording it threw.
                return User32.INSTANCE.CallNextHookEx(self[0], nCode, wParam, new WinDef.LPARAM(Pointer.nativeValue(info.getPointer())));
            };
            // Thread id 0 makes this a global hook. The callback runs on this thread only while it
            // is pumping messages.
            self[0] = User32.INSTANCE.SetWindowsHookEx(WH_MOUSE_LL, proc, Kernel32.INSTANCE.GetModuleHandle(null), 0);
            if (self[0] == null) {
                state = STATE_FAILED;
                LOGGER.warn("SetWindowsHookEx failed: {}", Integer.valueOf(Kernel32.INSTANCE.GetLastError()));
                return;
            }
            state = STATE_ACTIVE;
            WinUser.MSG msg = new WinUser.MSG();
            // GetMessage pumps messages so the hook gets called. It returns 0 when restartHook
            // posts WM_QUIT, and -1 on error; either ends the loop and removes the hook.
            while (User32.INSTANCE.GetMessage(msg, null, 0, 0) > 0) { }
            User32.INSTANCE.UnhookWindowsHookEx(self[0]);
        } catch (Throwable e) {
            state = STATE_FAILED;
            LOGGER.warn("Input monitor crashed: {}", e.toString());
        } finally {
            // Keeps the callback reachable until the message loop has ended, even if an exception
            // was thrown.
            Reference.reachabilityFence(proc);
        }
    }

    private static boolean foregroundIsMinecraft() {
        WinDef.HWND fg = User32.INSTANCE.GetForegroundWindow();
        if (fg == null) return false;
        IntByReference pid = new IntByReference();
        User32.INSTANCE.GetWindowThreadProcessId(fg, pid);
        // Off Windows OWN_PID is 0, but this method only runs on the hook thread, which exists
        // only on Windows.
        return pid.getValue() == OWN_PID;
    }

    // Tear down the hook thread and re-register. Triggered when clicks go unmatched (dead/flooded
    // hook).
    private static void restartHook() {
        // The state stays ACTIVE while the old thread quits and the new one starts.
        int tid = hookThreadId;
        if (tid != 0) {
            User32.INSTANCE.PostThreadMessage(tid, WM_QUIT, new WinDef.WPARAM(0), new WinDef.LPARAM(0));
        }
        restarts++;
        start();
    }

    public static void onLeftPress() {
        // Hors Windows, l'etat reste "unsupported" : les clics sont comptes et le rapport part quand meme.
        long now = System.nanoTime();
        int flags = -1;                          // -1 = matched no event
        if (state == STATE_ACTIVE) {
            synchronized (LOCK) {
                // Picks the oldest unused event aged 0 to 1 s. Example: if events 300 ms and 50 ms
                // old both qualify, the 300 ms one is taken, and the newer one is left for the
                // next press.
                long best = Long.MAX_VALUE;
                int bestIdx = -1;
                for (int i = 0; i < RING; i++) {
                    if ((evFlags[i] & 0x80) != 0 || evTime[i] == 0) continue; // consumed or empty
                    long age = now - evTime[i];
                    if (age < 0 || age > MATCH_WINDOW_NS) continue;
                    if (evTime[i] < best) { best = evTime[i]; bestIdx = i; }
                }
                if (bestIdx >= 0) {
                    flags = evFlags[bestIdx];
                    evFlags[bestIdx] |= (byte) 0x80;        // consume: one-to-one matching
                }
            }
        }
        // Matching happens before this check, so a press over an open screen still uses up its
        // hook event but is not counted.
        if (ZenCompat.screen(Minecraft.getInstance()) != null) return; // ignore clicks while a screen is open

        total++;
        if (state == STATE_ACTIVE) {
            // Classification happens only while the hook is active. An injected event is counted
            // as injected even if it also carries extra info.
            if (flags < 0) {
                unmatched++;
                // A run of unmatched clicks means the hook has died or is being flooded.
                // Re-register so later reports describe real input.
                if (++consecutiveUnmatched >= 5 && restarts < 20) {
                    consecutiveUnmatched = 0;
                    restartHook();
                }
            } else {
                consecutiveUnmatched = 0;
                if ((flags & 1) != 0) injected++;
                else if ((flags & 2) != 0) extraInfo++;
            }
        }

        long nowMs = System.currentTimeMillis();
        // lastReportMs starts at 0, so the first counted press sends a report at once. Reports are
        // sent only from presses.
        if (nowMs - lastReportMs >= REPORT_INTERVAL_MS) {
            lastReportMs = nowMs;
            sendReport();
        }
    }

    private static void sendReport() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            // Payload layout: id byte 8, version 1, state byte, five ints (total, injected,
            // unmatched, extra info, restarts), then the device list as a UTF string.
            out.writeByte(PACKET_INPUT_REPORT);
            out.writeByte(1); // version
            out.writeByte(state);
            out.writeInt(total);
            out.writeInt(injected);
            out.writeInt(unmatched);
            out.writeInt(extraInfo);
            out.writeInt(restarts);        // number of hook restarts
            out.writeUTF(devicesSent ? "" : listMouseDevices());
            out.flush();
            PlatformHelper.sendModQoLPacket(baos.toByteArray());
            // Set only when building and sending did not throw, so a failed send retries the
            // device list next time.
            devicesSent = true;
        } catch (Throwable e) {
            LOGGER.warn("Failed to send input report: {}", e.toString());
        }
        // Counters are cleared even when sending failed, so each report covers only its own
        // interval.
        extraInfo = unmatched = injected = total = 0; // state sticks; devicesSent sticks
    }

    private static final Pattern VID_PID = Pattern.compile("VID_([0-9A-Fa-f]{4}).*?PID_([0-9A-Fa-f]{4})");

    private static String listMouseDevices() {
        try {
            IntByReference count = new IntByReference();
            int size = new WinUser.RAWINPUTDEVICELIST().sizeof();
            // The first call, with a null list, only fills in the device count.
            if (User32.INSTANCE.GetRawInputDeviceList(null, count, size) != 0 || count.getValue() <= 0) return "?";
            WinUser.RAWINPUTDEVICELIST[] list = (WinUser.RAWINPUTDEVICELIST[]) new WinUser.RAWINPUTDEVICELIST().toArray(count.getValue());
            int n = User32.INSTANCE.GetRawInputDeviceList(list, count, size);
            if (n < 0) return "?";
            Set<String> out = new LinkedHashSet<>();
            for (int i = 0; i < n; i++) {
                if (list[i].dwType != RIM_TYPEMOUSE) continue;
                IntByReference len = new IntByReference();
                // Query the device name length first, then fill a char buffer of that size.
                User32Ext.INSTANCE.GetRawInputDeviceInfo(list[i].hDevice, RIDI_DEVICENAME, null, len);
                // The name length in chars must be between 1 and 1024. Devices outside that range
                // are skipped.
                if (len.getValue() <= 0 || len.getValue() > 1024) continue;
                char[] buf = new char[len.getValue()];
                if (User32Ext.INSTANCE.GetRawInputDeviceInfo(list[i].hDevice, RIDI_DEVICENAME, buf, len) <= 0) continue;
                String name = Native.toString(buf);
                Matcher m = VID_PID.matcher(name);
                if (m.find()) out.add(m.group(1).toUpperCase() + ":" + m.group(2).toUpperCase());
                else { String[] parts = name.split("#"); String seg = parts.length > 1 ? parts[1] : name; seg = seg.replaceAll("[^A-Za-z0-9_&-]", ""); out.add(seg.substring(0, Math.min(40, seg.length()))); }
            }
            String s = String.join(",", out);
            // The joined list, deduplicated in insertion order, is capped at 400 characters.
            return s.length() > 400 ? s.substring(0, 400) : s;
        } catch (Throwable e) { return "?"; }
    }

    /**
     * state, restarts, the hook thread and the event ring are left as they are.
     */
    public static void reset() {
        extraInfo = unmatched = injected = total = 0;
        consecutiveUnmatched = 0;
        lastReportMs = 0;
        devicesSent = false;
    }
}
