/* Stand-in host output: one line for each thing a player would see or the server would receive. */
package standin;

import java.util.function.Consumer;

public final class Out {
    private static volatile Consumer<String> sink = System.out::println;

    private Out() {}

    public static void setSink(Consumer<String> s) { sink = s; }

    public static void line(String s) { sink.accept(s); }
}
