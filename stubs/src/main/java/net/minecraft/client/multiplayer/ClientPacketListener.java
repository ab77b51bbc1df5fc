/* Stand-in for Minecraft's ClientPacketListener (the play connection): only the members ZenaMod calls. */
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;

import standin.Out;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** A title from the server (ZenaMod's TitleMixin injects at its tail). */
    public void setTitleText(ClientboundSetTitleTextPacket packet) {
        // Printed only; Minecraft's handler shows the title on screen.
        Out.line("title " + packet.text().getString());
    }

    /** The player's chat line, sent to the server. */
    public void sendChat(String message) { Out.line("chat-sent " + message); }

    /** A command (without its slash), sent to the server. */
    public void sendCommand(String command) { Out.line("command-sent " + command); }

    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : players.values()) {
            if (info.getProfile().name().equals(name)) return info;
        }
        return null;
    }

    public Collection<PlayerInfo> getOnlinePlayers() { return Collections.unmodifiableCollection(players.values()); }

    /** Host: a tab-list entry added (or replaced). */
    public void addPlayer(PlayerInfo info) { players.put(info.getProfile().id(), info); }

    /** Host: a tab-list entry removed. */
    public void removePlayer(UUID id) { players.remove(id); }
}
