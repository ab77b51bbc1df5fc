/* Stand-in for Minecraft's LocalPlayer (the player at this client): only the members ZenaMod calls. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import standin.Out;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection, GameProfile gameProfile) {
        super(level, gameProfile);
        this.connection = connection;
    }

    /** The sneak key held (the stand-in reads the key directly instead of an input object). */
    public boolean isShiftKeyDown() { return Minecraft.getInstance().options.keyShift.isDown(); }

    /** Sneaking while riding asks to get off. */
    protected boolean wantsToStopRiding() { return isShiftKeyDown(); }

    /** One tick; a passenger who wants to stop riding gets off (printed as "dismount"). */
    @Override
    public void tick() {
        super.tick();
        if (isPassenger() && wantsToStopRiding()) {
            stopRiding();
            Out.line("dismount");
        }
    }

    /** Shown above the hotbar (action bar). */
    public void sendOverlayMessage(Component message) { Out.line("actionbar " + message.getString()); }

    /** Shown in the chat, or above the hotbar when overlay is true. */
    public void displayClientMessage(Component message, boolean overlay) {
        Out.line((overlay ? "actionbar " : "chat ") + message.getString());
    }
}
