/* Stand-in for Minecraft's MapColor: a small table of base colors, only the members ZenaMod calls. */
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0x000000);
    public static final MapColor GRASS = new MapColor(0x78A83A);
    public static final MapColor SAND = new MapColor(0xE0D498);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor DIRT = new MapColor(0x93694A);
    public static final MapColor WOOD = new MapColor(0x8C7047);
    public static final MapColor PLANT = new MapColor(0x2F7A1F);
    public static final MapColor WATER = new MapColor(0x3F55F0);
    public static final MapColor FIRE = new MapColor(0xF03A00);
    public static final MapColor SNOW = new MapColor(0xF8F8F8);
    public static final MapColor ICE = new MapColor(0x9C9CF8);

    /** Base RGB. */
    public final int col;

    private MapColor(int col) { this.col = col; }

    /** A rough color for a block path such as "grass_block"; air and unknown glass-like blocks give NONE. */
    public static MapColor forBlock(String path) {
        if (path.endsWith("air") || path.contains("glass") || path.equals("barrier")) return NONE;
        if (path.equals("water")) return WATER;
        if (path.equals("lava") || path.equals("fire")) return FIRE;
        if (path.contains("grass")) return GRASS;
        if (path.contains("leaves") || path.contains("vine")) return PLANT;
        if (path.contains("sand")) return SAND;
        if (path.contains("dirt") || path.contains("mud") || path.equals("farmland")) return DIRT;
        if (path.contains("log") || path.contains("planks") || path.contains("wood")) return WOOD;
        if (path.contains("snow")) return SNOW;
        if (path.contains("ice")) return ICE;
        return STONE;
    }

    /** Opaque ARGB of the base color at the given brightness. */
    public int calculateARGBColor(Brightness b) {
        // NONE gives opaque black here (0xFF000000), where Minecraft returns 0 for NONE.
        int r = ((col >> 16) & 0xFF) * b.modifier / 255;
        int g = ((col >> 8) & 0xFF) * b.modifier / 255;
        int bl = (col & 0xFF) * b.modifier / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    public enum Brightness {
        LOW(180), NORMAL(220), HIGH(255), LOWEST(135);

        public final int modifier;

        Brightness(int modifier) { this.modifier = modifier; }
    }
}
