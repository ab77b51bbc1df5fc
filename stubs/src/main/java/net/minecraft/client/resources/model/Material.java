/* Stand-in for Minecraft's Material: a sprite reference; only the members ZenaMod calls. */
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record Material(TextureAtlasSprite sprite) {
}
