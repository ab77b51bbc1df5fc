/* Stand-in for Minecraft's Holder: a registered value reached through value(). */
package net.minecraft.core;

public interface Holder<T> {

    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
