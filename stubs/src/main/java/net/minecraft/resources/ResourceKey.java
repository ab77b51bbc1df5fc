/* Stand-in for Minecraft's ResourceKey: only the members ZenaMod calls. */
package net.minecraft.resources;

public final class ResourceKey<T> {
    /**
     * Only the identifier is kept; Minecraft's ResourceKey also names its registry.
     */
    private final Identifier identifier;

    public ResourceKey(Identifier identifier) { this.identifier = identifier; }

    public Identifier identifier() { return identifier; }

    @Override public String toString() { return "ResourceKey[" + identifier + "]"; }
}
