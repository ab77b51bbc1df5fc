/* Stand-in for ReplayMod's main class: ZenaMod only looks it up (found once the host declares the mod "replaymod"). */
package com.replaymod.core;

public class ReplayMod {
}
