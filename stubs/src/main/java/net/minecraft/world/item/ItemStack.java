/* Stand-in for Minecraft's ItemStack: an item id and a count, only the members ZenaMod calls. */
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

    private final String id;
    private int count;

    /**
     * Takes an id string rather than an item; a bare name gets the minecraft namespace.
     */
    public ItemStack(String id, int count) {
        this.id = id.contains(":") ? id : "minecraft:" + id;
        this.count = count;
    }

    public String id() { return id; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

    public boolean isEmpty() { return this == EMPTY || count <= 0 || id.equals("minecraft:air"); }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(id, count); }

    @Override public String toString() { return isEmpty() ? "empty" : count + " " + id; }
}
