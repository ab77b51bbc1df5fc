/* Stand-in for Minecraft's BakedQuad: one face with its sprite and tint; only the members ZenaMod calls. */
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public record BakedQuad(Direction direction, MaterialInfo materialInfo) {
    /** The sprite of the face and its tint index (-1 when untinted). */
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex) {
        public boolean isTinted() { return tintIndex != -1; }
    }
}
