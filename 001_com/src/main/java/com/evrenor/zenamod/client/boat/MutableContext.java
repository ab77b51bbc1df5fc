/*
 * Holds one mutable copy of every boat setting, starting from vanilla values. It is both the
 * writable target of settings packets and the read-only view the physics reads through
 * ISettingContext. Packets write through the setters. applyFrom copies a whole other context field
 * by field, and that is how contexts are reset to VANILLA or overwritten. The maps and the set are
 * owned here and only ever handed out as unmodifiable views, so outside code cannot bypass the
 * setters. switchTo is the hook run on activation; for a plain instance it reloads VANILLA.
 */
package com.evrenor.zenamod.client.boat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contexte de réglages modifiable. Une instance nue sert de contexte par défaut
 * ({@code openboatutils:default}) : elle repart de {@link #VANILLA} à chaque activation.
 */
public class MutableContext implements ISettingContext {
    /** Valeurs vanilla (section 5 du protocole). À ne jamais modifier. */
    public static final ISettingContext VANILLA = new MutableContext();

    /**
     * The initializers below are the vanilla baseline. VANILLA is just a freshly built instance,
     * so changing any initializer changes what every reset and every new context starts from.
     */
    private float stepHeight = 0.0F;
    private float defaultSlipperiness = 0.6F;
    /**
     * Each instance gets its own fresh HashMap from the static builder, so instances never share
     * block friction entries.
     */
    private final Map<String, Float> blockSlipperiness = vanillaBlockSlipperiness();
    private boolean fallDamage = true;
    private boolean waterElevation = false;
    private boolean airControl = false;
    private float jumpForce = 0.0F;
    /**
     * Gravity is the only tuning value kept as a double, and packet 9 reads it as a double.
     */
    private double gravity = -0.03999999910593033;
    private float yawAcceleration = 1.0F;
    private float forwardAcceleration = 0.04F;
    private float backwardAcceleration = 0.005F;
    private float turningForwardAcceleration = 0.005F;
    private boolean allowAccelStacking = false;
    private boolean underwaterControl = false;
    private boolean surfaceWaterControl = false;
    private int coyoteTime = 0;
    private boolean waterJumping = false;
    private float swimForce = 0.0F;
    /**
     * Per-block overrides are grouped by setting type. A type gets its inner map only when a value
     * is first set for it.
     */
    private final Map<PerBlockSettingType, Map<String, Float>> perBlockSettings = new EnumMap<>(PerBlockSettingType.class);
    private CollisionMode collisionMode = CollisionMode.VANILLA;
    private boolean airStepping = false;
    private int collisionResolution = 0;
    /**
     * The LinkedHashSet keeps entity type ids in insertion order, and adding the same id twice
     * stores it once.
     */
    private final Set<String> collisionFilter = new LinkedHashSet<>();
    private float walltapMultiplier = 0.0F;
    private int jumps = 1;
    private float scale = 1.0F;
    private float stepUpSlipperiness = 1.0F;
    private boolean fixDoubleWaterElevation = false;
    private float lateralSlipperiness = 1.0F;
    private float brakeSlipperiness = 1.0F;
    private boolean multiStepping = false;
    private float maxSpeed = -1.0F;
    private float maxSpeedResistance = 0.0F;
    private boolean honeyCompatibility = false;

    public MutableContext() {
    }

    /** Frictions vanilla propres à certains blocs. */
    private static Map<String, Float> vanillaBlockSlipperiness() {
        // The map is a mutable HashMap so that packets 3, 22 and 23 and the BA and broken-slime
        // modes can add and remove entries later.
        Map<String, Float> map = new HashMap<>();
        map.put("minecraft:ice", 0.98F);
        map.put("minecraft:packed_ice", 0.98F);
        map.put("minecraft:frosted_ice", 0.98F);
        map.put("minecraft:blue_ice", 0.989F);
        map.put("minecraft:slime_block", 0.8F);
        return map;
    }

    /** Copie tous les réglages de {@code other} dans ce contexte. */
    public void applyFrom(ISettingContext other) {
        // Every scalar field is overwritten, so afterwards this context reads exactly like other.
        // A field left out here would keep its old value across resets.
        stepHeight = other.getStepHeight();
        defaultSlipperiness = other.getDefaultSlipperiness();
        // The map is cleared before putAll so that entries absent from other disappear. For
        // example, a custom "minecraft:air" friction is removed when VANILLA is copied.
        blockSlipperiness.clear();
        blockSlipperiness.putAll(other.getBlockSlipperiness());
        fallDamage = other.getFallDamage();
        waterElevation = other.getWaterElevation();
        airControl = other.getAirControl();
        jumpForce = other.getJumpForce();
        gravity = other.getGravity();
        yawAcceleration = other.getYawAcceleration();
        forwardAcceleration = other.getForwardAcceleration();
        backwardAcceleration = other.getBackwardAcceleration();
        turningForwardAcceleration = other.getTurningForwardAcceleration();
        allowAccelStacking = other.getAllowAccelStacking();
        underwaterControl = other.getUnderwaterControl();
        surfaceWaterControl = other.getSurfaceWaterControl();
        coyoteTime = other.getCoyoteTime();
        waterJumping = other.getWaterJumping();
        swimForce = other.getSwimForce();
        // The per-block maps are rebuilt with fresh HashMap copies, so later setPerBlockSetting
        // calls here never write into other's maps. Empty types get no entry, and
        // getPerBlockSettings reports those as an empty map anyway.
        perBlockSettings.clear();
        for (PerBlockSettingType type : PerBlockSettingType.values()) {
            Map<String, Float> values = other.getPerBlockSettings(type);
            if (!values.isEmpty()) perBlockSettings.put(type, new HashMap<>(values));
        }
        collisionMode = other.getCollisionMode();
        airStepping = other.getAirStepping();
        collisionResolution = other.getCollisionResolution();
        // The collision filter is replaced as a whole rather than merged.
        collisionFilter.clear();
        collisionFilter.addAll(other.getCollisionFilter());
        walltapMultiplier = other.getWalltapMultiplier();
        jumps = other.getJumps();
        scale = other.getScale();
        stepUpSlipperiness = other.getStepUpSlipperiness();
        fixDoubleWaterElevation = other.getFixDoubleWaterElevation();
        lateralSlipperiness = other.getLateralSlipperiness();
        brakeSlipperiness = other.getBrakeSlipperiness();
        multiStepping = other.getMultiStepping();
        maxSpeed = other.getMaxSpeed();
        maxSpeedResistance = other.getMaxSpeedResistance();
        honeyCompatibility = other.getHoneyCompatibility();
    }

    /** Appelé quand le contexte devient actif : le contexte par défaut repart de VANILLA. */
    public void switchTo() {
        // Copying VANILLA discards whatever this context held before, so a context activated this
        // way always starts from the vanilla baseline.
        applyFrom(VANILLA);
    }

    // --- Écriture (paquets de réglages) ---

    public void setStepHeight(float v) { stepHeight = v; }
    public void setDefaultSlipperiness(float v) { defaultSlipperiness = v; }
    /**
     * Setting a block adds or replaces its entry. Clearing it lets that block fall back to the
     * default slipperiness through the interface lookup.
     */
    public void setBlockSlipperiness(String blockId, float v) { blockSlipperiness.put(blockId, v); }
    public void clearBlockSlipperiness(String blockId) { blockSlipperiness.remove(blockId); }
    /**
     * Clearing all entries also removes the vanilla ice and slime entries, so every block then
     * uses the default slipperiness.
     */
    public void clearAllBlockSlipperiness() { blockSlipperiness.clear(); }
    public void setFallDamage(boolean v) { fallDamage = v; }
    public void setWaterElevation(boolean v) { waterElevation = v; }
    public void setAirControl(boolean v) { airControl = v; }
    public void setJumpForce(float v) { jumpForce = v; }
    public void setGravity(double v) { gravity = v; }
    public void setYawAcceleration(float v) { yawAcceleration = v; }
    public void setForwardAcceleration(float v) { forwardAcceleration = v; }
    public void setBackwardAcceleration(float v) { backwardAcceleration = v; }
    public void setTurningForwardAcceleration(float v) { turningForwardAcceleration = v; }
    public void setAllowAccelStacking(boolean v) { allowAccelStacking = v; }
    public void setUnderwaterControl(boolean v) { underwaterControl = v; }
    public void setSurfaceWaterControl(boolean v) { surfaceWaterControl = v; }
    public void setCoyoteTime(int v) { coyoteTime = v; }
    public void setWaterJumping(boolean v) { waterJumping = v; }
    public void setSwimForce(float v) { swimForce = v; }
    public void setPerBlockSetting(PerBlockSettingType type, String blockId, float v) {
        // The inner map is created on first use. Setting the same type and block twice keeps only
        // the last value.
        perBlockSettings.computeIfAbsent(type, t -> new HashMap<>()).put(blockId, v);
    }
    public void setCollisionMode(CollisionMode v) { collisionMode = v; }
    public void setAirStepping(boolean v) { airStepping = v; }
    public void setCollisionResolution(int v) { collisionResolution = v; }
    /**
     * The filter only grows here; removal is all-or-nothing through clearCollisionFilter.
     */
    public void addToCollisionFilter(String entityTypeId) { collisionFilter.add(entityTypeId); }
    public void clearCollisionFilter() { collisionFilter.clear(); }
    public void setWalltapMultiplier(float v) { walltapMultiplier = v; }
    public void setJumps(int v) { jumps = v; }
    public void setScale(float v) { scale = v; }
    public void setStepUpSlipperiness(float v) { stepUpSlipperiness = v; }
    public void setFixDoubleWaterElevation(boolean v) { fixDoubleWaterElevation = v; }
    public void setLateralSlipperiness(float v) { lateralSlipperiness = v; }
    public void setBrakeSlipperiness(float v) { brakeSlipperiness = v; }
    public void setMultiStepping(boolean v) { multiStepping = v; }
    public void setMaxSpeed(float v) { maxSpeed = v; }
    public void setMaxSpeedResistance(float v) { maxSpeedResistance = v; }
    public void setHoneyCompatibility(boolean v) { honeyCompatibility = v; }

    // --- Lecture ---

    @Override public float getStepHeight() { return stepHeight; }
    @Override public float getDefaultSlipperiness() { return defaultSlipperiness; }
    /**
     * Readers get an unmodifiable live view: they see later setter changes but cannot write
     * through it.
     */
    @Override public Map<String, Float> getBlockSlipperiness() { return Collections.unmodifiableMap(blockSlipperiness); }
    @Override public boolean getFallDamage() { return fallDamage; }
    @Override public boolean getWaterElevation() { return waterElevation; }
    @Override public boolean getAirControl() { return airControl; }
    @Override public float getJumpForce() { return jumpForce; }
    @Override public double getGravity() { return gravity; }
    @Override public float getYawAcceleration() { return yawAcceleration; }
    @Override public float getForwardAcceleration() { return forwardAcceleration; }
    @Override public float getBackwardAcceleration() { return backwardAcceleration; }
    @Override public float getTurningForwardAcceleration() { return turningForwardAcceleration; }
    @Override public boolean getAllowAccelStacking() { return allowAccelStacking; }
    @Override public boolean getUnderwaterControl() { return underwaterControl; }
    @Override public boolean getSurfaceWaterControl() { return surfaceWaterControl; }
    @Override public int getCoyoteTime() { return coyoteTime; }
    @Override public boolean getWaterJumping() { return waterJumping; }
    @Override public float getSwimForce() { return swimForce; }
    @Override public Map<String, Float> getPerBlockSettings(PerBlockSettingType type) {
        Map<String, Float> values = perBlockSettings.get(type);
        // A type that was never set returns the immutable empty Map.of(). The result is therefore
        // never null, which the interface's default lookup relies on.
        return values != null ? Collections.unmodifiableMap(values) : Map.of();
    }
    @Override public CollisionMode getCollisionMode() { return collisionMode; }
    @Override public boolean getAirStepping() { return airStepping; }
    @Override public int getCollisionResolution() { return collisionResolution; }
    @Override public Set<String> getCollisionFilter() { return Collections.unmodifiableSet(collisionFilter); }
    @Override public float getWalltapMultiplier() { return walltapMultiplier; }
    @Override public int getJumps() { return jumps; }
    @Override public float getScale() { return scale; }
    @Override public float getStepUpSlipperiness() { return stepUpSlipperiness; }
    @Override public boolean getFixDoubleWaterElevation() { return fixDoubleWaterElevation; }
    @Override public float getLateralSlipperiness() { return lateralSlipperiness; }
    @Override public float getBrakeSlipperiness() { return brakeSlipperiness; }
    @Override public boolean getMultiStepping() { return multiStepping; }
    @Override public float getMaxSpeed() { return maxSpeed; }
    @Override public float getMaxSpeedResistance() { return maxSpeedResistance; }
    @Override public boolean getHoneyCompatibility() { return honeyCompatibility; }
}
