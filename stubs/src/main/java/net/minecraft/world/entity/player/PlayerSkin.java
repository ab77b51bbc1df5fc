/* Stand-in for Minecraft's PlayerSkin: only the members ZenaMod calls. */
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body) {
    /** One skin texture. */
    public record Texture(Identifier texturePath) {}

    /** The default skin. */
    public static PlayerSkin defaultSkin() {
        return new PlayerSkin(new Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));
    }
}
