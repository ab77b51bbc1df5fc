package com.evrenor.zenamod.client.boat;

/** Mode de filtrage des collisions de bateau. */
public enum CollisionMode {
    /**
     * Declaration order fixes each constant's ordinal, so keep it stable if ordinals are stored or
     * sent anywhere.
     */
    VANILLA,
    NO_BOATS_OR_PLAYERS,
    NO_ENTITIES,
    ENTITYTYPE_FILTER,
    NO_BOATS_OR_PLAYERS_PLUS_FILTER
}
