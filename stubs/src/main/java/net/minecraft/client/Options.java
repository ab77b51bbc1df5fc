/* Stand-in for Minecraft's Options: only the members ZenaMod calls. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class Options {
    /**
     * This is a plain mapping here, whereas Minecraft's sneak key is a toggleable one.
     */
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340,
            KeyMapping.Category.register(Identifier.withDefaultNamespace("movement")));
}
