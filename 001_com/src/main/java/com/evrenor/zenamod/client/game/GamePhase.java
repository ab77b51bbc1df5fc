/*
 * The phases a game moves through, from lobby to finish.
 */
package com.evrenor.zenamod.client.game;

public enum GamePhase {
    LOBBY,
    STARTING,
    GAME,
    FINISH
}
