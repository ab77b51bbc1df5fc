/*
 * Holds the client's view of the current game: sidebar values, the player's own combat counters,
 * points summed from the action bar, end-of-game results, the last announced scenario, the booster
 * multiplier and tracker arrow data. Fields are written one at a time through setters or all at
 * once by updateFromServer. Both setPhase and updateFromServer watch for a move out of FINISH. On
 * that move they clear the per-game result, announcement and tracker fields and raise a flag that
 * consumeNewGameFlag hands out once. reset() goes further and returns every field to its starting
 * value.
 */
package com.evrenor.zenamod.client.game;

import com.evrenor.zenamod.client.network.DisguiseTracker;

public class GameState {

    // ==================== SCOREBOARD DATA ====================
    private GamePhase phase = GamePhase.LOBBY;
    private int humanCount = 0;
    private int zombieCount = 0;
    private String scenario1 = "";
    private String scenario2 = "";
    private String mapName = "";
    private PlayerRole role = PlayerRole.HUMAIN;
    /**
     * Absolute points as given by the sidebar or the server, kept apart from pointsEarned, which
     * only grows through addPointsEarned.
     */
    private double points = 0;
    /**
     * setRemainingSeconds keeps this at zero or above, while updateFromServer stores its argument
     * as given.
     */
    private int remainingSeconds = 0;

    // ==================== PLAYER COMBAT SCORES ====================
    private int myKills = 0;
    private int myDeaths = 0;
    private int myAssists = 0;

    // ==================== POINTS EARNED (cumulative from ActionBar) ====================
    private double pointsEarned = 0;

    // ==================== FINISH SCREEN DATA ====================
    private String winningTeam = ""; // "Humain" or "Zombie"
    /**
     * The result fields are filled one at a time by the scoreboard and chat parsers and are zeroed
     * again when the phase leaves FINISH.
     */
    private int finishDurationSeconds = 0;
    private int finishKills = 0;
    private double finishPoints = 0;

    // ==================== SCENARIO TTS ====================
    private String lastAnnouncedScenario = "";
    /**
     * Wall-clock milliseconds of the last scenario announcement; 0 means none since the last
     * clear.
     */
    private long scenarioAnnouncedTimeMs = 0;

    // ==================== BOOSTER ====================
    private float boosterMultiplier = 1.0f;

    // ==================== TRACKER DATA ====================
    // World-space angle towards the tracked target
    private float trackerWorldAngle = 0.0f;
    // Distance to the tracked target in blocks
    private int trackerDistance = 0;
    // Whether the player has an active tracker arrow
    private boolean trackerHasArrow = false;
    // Wall-clock timestamp of last tracker update
    private long trackerLastUpdateMs = 0;

    // ==================== GETTERS & SETTERS ====================

    public GamePhase getPhase() { return phase; }
    /**
     * A move out of FINISH clears the result data and raises the new-game flag before the phase is
     * stored, so FINISH to LOBBY triggers it. FINISH to FINISH, or FINISH entered from any other
     * phase, only stores the phase.
     */
    public void setPhase(GamePhase phase) {
        if (this.phase == GamePhase.FINISH && phase != GamePhase.FINISH) {
            resetFinishData();
            newGameDetected = true;
        }
        this.phase = phase;
    }

    public int getRemainingSeconds() { return remainingSeconds; }
    /**
     * A negative input is stored as 0; for example -3 becomes 0.
     */
    public void setRemainingSeconds(int seconds) { this.remainingSeconds = Math.max(0, seconds); }

    public int getHumanCount() { return humanCount; }
    public void setHumanCount(int humanCount) { this.humanCount = humanCount; }

    public int getZombieCount() { return zombieCount; }
    public void setZombieCount(int zombieCount) { this.zombieCount = zombieCount; }

    public String getScenario1() { return scenario1; }
    /**
     * Goes through filterScenario, so null or "aucun" in any letter case becomes "" and other text
     * is trimmed. For example " Nuit " becomes "Nuit".
     */
    public void setScenario1(String scenario1) { this.scenario1 = filterScenario(scenario1); }

    public String getScenario2() { return scenario2; }
    public void setScenario2(String scenario2) { this.scenario2 = filterScenario(scenario2); }

    public String getMapName() { return mapName; }
    public void setMapName(String mapName) { this.mapName = mapName; }

    public PlayerRole getRole() { return role; }
    public void setRole(PlayerRole role) { this.role = role; }

    public double getPoints() { return points; }
    public void setPoints(double points) { this.points = points; }

    public int getMyKills() { return myKills; }
    public void incrementMyKills() { this.myKills++; }

    public int getMyDeaths() { return myDeaths; }
    public void incrementMyDeaths() { this.myDeaths++; }

    public int getMyAssists() { return myAssists; }
    public void incrementMyAssists() { this.myAssists++; }

    public double getPointsEarned() { return pointsEarned; }
    /**
     * Adds to the running total, which is set back to 0 only by resetFinishData or reset.
     */
    public void addPointsEarned(double pts) { this.pointsEarned += pts; }

    public String getWinningTeam() { return winningTeam; }
    public void setWinningTeam(String winningTeam) { this.winningTeam = winningTeam; }

    public int getFinishDurationSeconds() { return finishDurationSeconds; }
    public void setFinishDurationSeconds(int seconds) { this.finishDurationSeconds = seconds; }

    public int getFinishKills() { return finishKills; }
    public void setFinishKills(int kills) { this.finishKills = kills; }

    public double getFinishPoints() { return finishPoints; }
    public void setFinishPoints(double points) { this.finishPoints = points; }

    public float getBoosterMultiplier() { return boosterMultiplier; }
    public void setBoosterMultiplier(float boosterMultiplier) { this.boosterMultiplier = boosterMultiplier; }

    public String getLastAnnouncedScenario() { return lastAnnouncedScenario; }
    public void setLastAnnouncedScenario(String s) { this.lastAnnouncedScenario = s; }

    public long getScenarioAnnouncedTimeMs() { return scenarioAnnouncedTimeMs; }
    public void setScenarioAnnouncedTimeMs(long t) { this.scenarioAnnouncedTimeMs = t; }

    // ==================== TRACKER GETTERS ====================

    public float getTrackerWorldAngle() { return trackerWorldAngle; }
    public int getTrackerDistance() { return trackerDistance; }
    public boolean isTrackerHasArrow() { return trackerHasArrow; }
    public long getTrackerLastUpdateMs() { return trackerLastUpdateMs; }

    /**
     * All three values are replaced together and stamped with the time of this call, so
     * getTrackerLastUpdateMs shows how old the arrow data is.
     */
    public void updateTracker(float worldAngle, int distance, boolean hasArrow) {
        this.trackerWorldAngle = worldAngle;
        this.trackerDistance = distance;
        this.trackerHasArrow = hasArrow;
        this.trackerLastUpdateMs = System.currentTimeMillis();
    }

    // ==================== BULK UPDATE ====================

    /**
     * Update game state from server-provided values.
     */
    public void updateFromServer(GamePhase phase, int remainingSeconds,
                                  int humanCount, int zombieCount,
                                  String scenario1, String scenario2,
                                  String mapName, PlayerRole role,
                                  double points, int kills, int deaths, int assists,
                                  float boosterMultiplier) {
        // Detect new game: phase was FINISH and the new phase is anything else
        if (this.phase == GamePhase.FINISH && phase != GamePhase.FINISH) {
            // Same new-game check as setPhase, run before this.phase is overwritten so the old
            // phase can still be compared.
            resetFinishData();
            newGameDetected = true;
        }
        this.phase = phase;
        this.remainingSeconds = remainingSeconds;
        this.humanCount = humanCount;
        this.zombieCount = zombieCount;
        this.scenario1 = filterScenario(scenario1);
        this.scenario2 = filterScenario(scenario2);
        // A null map name is stored as "", unlike setMapName, which stores whatever it is given.
        this.mapName = mapName != null ? mapName : "";
        this.role = role;
        this.points = points;
        // These overwrite the counters that chat parsing increments, so after this call the server
        // values stand.
        this.myKills = kills;
        this.myDeaths = deaths;
        this.myAssists = assists;
        this.boosterMultiplier = boosterMultiplier;
    }

    /**
     * Clears only per-game result, earned points, announcement and tracker state. Sidebar counts,
     * role, combat counters and the booster stay as they are.
     */
    private void resetFinishData() {
        pointsEarned = 0;
        winningTeam = "";
        finishDurationSeconds = 0;
        finishKills = 0;
        finishPoints = 0;
        lastAnnouncedScenario = "";
        scenarioAnnouncedTimeMs = 0;
        trackerWorldAngle = 0.0f;
        trackerDistance = 0;
        trackerHasArrow = false;
        trackerLastUpdateMs = 0;
    }

    /**
     * Set on each move out of FINISH and cleared only by consumeNewGameFlag; reset() does not
     * touch it.
     */
    private boolean newGameDetected = false;

    /** Returns true once if a new game just started (transition out of FINISH). */
    public boolean consumeNewGameFlag() {
        // Reading the flag clears it, so a second call for the same move returns false.
        if (newGameDetected) {
            newGameDetected = false;
            return true;
        }
        return false;
    }

    // "AUCUN" means no scenario — return empty string
    private static String filterScenario(String s) {
        // The null check must come first, or equalsIgnoreCase would be called on null.
        if (s == null || s.equalsIgnoreCase("AUCUN")) return "";
        return s.trim();
    }

    /**
     * Restores every field to its declared start value, including a LOBBY phase, the HUMAIN role
     * and a 1.0 booster, then calls DisguiseTracker.clear().
     */
    public void reset() {
        phase = GamePhase.LOBBY;
        humanCount = 0;
        zombieCount = 0;
        scenario1 = "";
        scenario2 = "";
        mapName = "";
        role = PlayerRole.HUMAIN;
        points = 0;
        remainingSeconds = 0;
        myKills = 0;
        myDeaths = 0;
        myAssists = 0;
        pointsEarned = 0;
        winningTeam = "";
        finishDurationSeconds = 0;
        finishKills = 0;
        finishPoints = 0;
        lastAnnouncedScenario = "";
        scenarioAnnouncedTimeMs = 0;
        trackerWorldAngle = 0.0f;
        trackerDistance = 0;
        trackerHasArrow = false;
        trackerLastUpdateMs = 0;
        boosterMultiplier = 1.0f;
        DisguiseTracker.clear();
    }
}
