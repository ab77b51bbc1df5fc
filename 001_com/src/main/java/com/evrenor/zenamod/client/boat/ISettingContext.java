/*
 * Defines the read side of a boat settings context: one getter per physics or collision setting,
 * plus two default lookups that fall back to a context-wide value when a block has no entry of its
 * own. Implementations hand out read-only maps, so changes have to go through a concrete context
 * such as MutableContext.
 */
package com.evrenor.zenamod.client.boat;

import java.util.Map;
import java.util.Set;

/**
 * Lecture seule des réglages d'un contexte bateau (protocole OpenBoatUtils v22).
 *
 * <p>Les listes de blocs et de types d'entités sont des identifiants complets
 * ({@code minecraft:ice}). Les maps rendues ne sont pas modifiables.</p>
 */
public interface ISettingContext {
    float getStepHeight();
    float getDefaultSlipperiness();
    /** Friction propre à certains blocs (glace, slime... et {@code minecraft:air} pour les airs). */
    Map<String, Float> getBlockSlipperiness();
    boolean getFallDamage();
    boolean getWaterElevation();
    boolean getAirControl();
    float getJumpForce();
    double getGravity();
    float getYawAcceleration();
    float getForwardAcceleration();
    float getBackwardAcceleration();
    float getTurningForwardAcceleration();
    boolean getAllowAccelStacking();
    boolean getUnderwaterControl();
    boolean getSurfaceWaterControl();
    int getCoyoteTime();
    boolean getWaterJumping();
    float getSwimForce();
    Map<String, Float> getPerBlockSettings(PerBlockSettingType type);
    CollisionMode getCollisionMode();
    boolean getAirStepping();
    int getCollisionResolution();
    Set<String> getCollisionFilter();
    float getWalltapMultiplier();
    int getJumps();
    float getScale();
    float getStepUpSlipperiness();
    boolean getFixDoubleWaterElevation();
    float getLateralSlipperiness();
    float getBrakeSlipperiness();
    boolean getMultiStepping();
    float getMaxSpeed();
    float getMaxSpeedResistance();
    boolean getHoneyCompatibility();

    /** Friction d'un bloc : sa valeur propre, sinon la friction par défaut. */
    default float getBlockSlipperiness(String blockId) {
        // Looks up the full block id. With vanilla values, "minecraft:ice" gives 0.98, while
        // "minecraft:stone" has no entry and falls back to the default slipperiness of 0.6.
        Float v = getBlockSlipperiness().get(blockId);
        return v != null ? v : getDefaultSlipperiness();
    }

    /** Réglage par bloc : la valeur du bloc, sinon la valeur globale du contexte. */
    default float getPerBlockSetting(PerBlockSettingType type, String blockId) {
        // The fallback asks the enum for the matching global getter. A block with no JUMPS entry
        // therefore gets getJumps(), widened to float.
        Float v = getPerBlockSettings(type).get(blockId);
        return v != null ? v : type.getGlobal(this);
    }
}
