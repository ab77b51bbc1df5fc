/* Stand-in for Minecraft's Util: only the platform that opens links (printed as "open-url <url>"). */
package net.minecraft.util;

import java.net.URI;

import standin.Out;

public class Util {

    public static OS getPlatform() {
        return OS.CURRENT;
    }

    public enum OS {
        /**
         * The one constant here; Minecraft's OS names real platforms such as WINDOWS and LINUX.
         */
        CURRENT;

        public void openUri(String uri) {
            Out.line("open-url " + uri);
        }

        public void openUri(URI uri) {
            openUri(uri.toString());
        }
    }
}
