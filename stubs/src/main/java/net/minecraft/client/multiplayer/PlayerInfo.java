/* Stand-in for Minecraft's PlayerInfo (a tab-list entry): only the members ZenaMod calls. */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;
    private PlayerSkin skin = PlayerSkin.defaultSkin();

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile getProfile() { return profile; }

    public int getLatency() { return latency; }

    public void setLatency(int latency) { this.latency = latency; }

    public PlayerSkin getSkin() { return skin; }

    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
