/* Stand-in for the Flashback mod's main class: ZenaMod only looks it up (found once the host declares the mod "flashback"). */
package com.moulberry.flashback;

public class Flashback {
}
