/* Stand-in for Minecraft's ClientLevel: a Level with its dimension, players and scoreboard; only the members ZenaMod calls. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final ResourceKey<Level> dimension;
    private final Scoreboard scoreboard = new Scoreboard();
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(Identifier dimension) {
        this.dimension = new ResourceKey<>(dimension);
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public List<AbstractClientPlayer> players() { return players; }

    /** Host: an entity added (players also go to the players list). */
    @Override
    public void addEntity(Entity entity) {
        super.addEntity(entity);
        if (entity instanceof AbstractClientPlayer p && !players.contains(p)) players.add(p);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        players.remove(entity);
    }
}
