/* Stand-in for Minecraft's KeyMapping: only the members ZenaMod calls, plus click/held state the host sets by name. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** A group of mappings in the Controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }

    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int defaultKey;
    private final Category category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int defaultKey, Category category) {
        this.name = name;
        this.type = type;
        this.defaultKey = defaultKey;
        this.category = category;
        ALL.put(name, this);
    }

    /** True once for each pending click. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    /**
     * This gives a plain int, whereas Minecraft's getDefaultKey returns an InputConstants.Key.
     */
    public int getDefaultKey() { return defaultKey; }

    /** Host: a press (one click, and held until setDown(false)). */
    public void setDown(boolean down) {
        // In this stub a press also adds a click, whereas Minecraft's setDown only sets the held
        // state and counts clicks elsewhere.
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    /** Host: one click (press then release). */
    public void click() { clickCount++; }

    /** Host: the mapping with that name (e.g. key.zenamod.config), or null. */
    public static KeyMapping get(String name) { return ALL.get(name); }
}
