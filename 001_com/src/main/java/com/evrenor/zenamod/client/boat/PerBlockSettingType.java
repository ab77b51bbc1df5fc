/*
 * Lists the settings that packet 26 can override per block. It maps a wire id to a constant by
 * ordinal, and each constant back to the context-wide getter used when a block has no override.
 */
package com.evrenor.zenamod.client.boat;

/**
 * Réglages par bloc du paquet 26 ; l'ordinal est la valeur envoyée sur le réseau (v22 : 0 à 7).
 */
public enum PerBlockSettingType {
    /**
     * Declaration order is the wire order, so reordering or inserting constants changes which
     * setting a given id selects.
     */
    JUMP_FORCE,
    FORWARD_ACCEL,
    BACKWARD_ACCEL,
    YAW_ACCEL,
    TURN_FORWARD_ACCEL,
    WALLTAP_MULTIPLIER,
    JUMPS,
    COYOTE_TIME;

    /** Type correspondant à l'identifiant réseau, ou {@code null} s'il est inconnu. */
    public static PerBlockSettingType byId(int id) {
        PerBlockSettingType[] values = values();
        // Out-of-range ids give null instead of throwing; with the eight constants here, that
        // means negatives and 8 or above. Packet 26 logs them.
        return id >= 0 && id < values.length ? values[id] : null;
    }

    /** Valeur globale du contexte, utilisée hors des blocs listés. */
    public float getGlobal(ISettingContext ctx) {
        return switch (this) {
            case JUMP_FORCE -> ctx.getJumpForce();
            case FORWARD_ACCEL -> ctx.getForwardAcceleration();
            case BACKWARD_ACCEL -> ctx.getBackwardAcceleration();
            case YAW_ACCEL -> ctx.getYawAcceleration();
            case TURN_FORWARD_ACCEL -> ctx.getTurningForwardAcceleration();
            case WALLTAP_MULTIPLIER -> ctx.getWalltapMultiplier();
            case JUMPS -> ctx.getJumps();
            case COYOTE_TIME -> ctx.getCoyoteTime();
        };
    }
}
