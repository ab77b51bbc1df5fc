/* Stand-in for Minecraft's AbstractClientPlayer (a player as the client sees it): only the members ZenaMod calls. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.food.FoodData;

public class AbstractClientPlayer extends LivingEntity {
    private final GameProfile gameProfile;
    private final FoodData foodData = new FoodData();
    private PlayerSkin skin = PlayerSkin.defaultSkin();
    public int experienceLevel;
    private float health = 20.0F;
    private float maxHealth = 20.0F;

    public AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        if (gameProfile.id() != null) setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }

    /** The player's name as shown. */
    public Component getDisplayName() { return Component.literal(gameProfile.name()); }

    public float getHealth() { return health; }

    public float getMaxHealth() { return maxHealth; }

    /**
     * Stored as given; Minecraft's LivingEntity clamps health to between 0 and the maximum.
     */
    public void setHealth(float health) { this.health = health; }

    public FoodData getFoodData() { return foodData; }

    public PlayerSkin getSkin() { return skin; }

    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
