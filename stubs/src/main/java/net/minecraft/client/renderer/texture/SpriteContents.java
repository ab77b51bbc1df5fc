/* Stand-in for Minecraft's SpriteContents: the sprite's name (e.g. minecraft:block/stone). */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class SpriteContents {
    private final Identifier name;

    public SpriteContents(Identifier name) { this.name = name; }

    public Identifier name() { return name; }
}
