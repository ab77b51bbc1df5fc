/*
 * Holds the client's view of one game: phase, sidebar counts, scenarios, map, role, points,
 * per-game kill, death and assist tallies, finish results, the last scenario announcement and
 * tracker arrow data. Parsers fill it field by field through setters, or updateFromServer replaces
 * most fields at once. Both setPhase and updateFromServer watch for a move out of FINISH. That
 * move clears the finish and tracker data and raises a one-shot flag, which consumeNewGameFlag
 * reads and clears. reset returns every field to its default and also clears DisguiseTracker.
 */
package com.evrenor.zenamod.client.game;

import com.evrenor.zenamod.client.network.DisguiseTracker;

/**
 * Centralized game state.
 */
public class GameState {
    // Phase
    private GamePhase phase = GamePhase.LOBBY;

    // Sidebar data
    private int humanCount = 0;
    private int zombieCount = 0;
    private String scenario1 = "";
    private String scenario2 = "";
    private String mapName = "";
    private PlayerRole role = PlayerRole.HUMAIN;
    /**
     * A double, so fractional point totals such as 12.5 are kept.
     */
    private double points = 0;
    private int remainingSeconds = 0;

    // Accumulated this game
    private int myKills = 0;
    private int myDeaths = 0;
    private int myAssists = 0;
    /**
     * Grows only through addPointsEarned. It is cleared on leaving FINISH or by reset, never by
     * updateFromServer, so it totals a whole game.
     */
    private double pointsEarned = 0;

    // Finish data
    private String winningTeam = "";
    private int finishDurationSeconds = 0;
    private int finishKills = 0;
    private double finishPoints = 0;

    // Scenario announcement
    private String lastAnnouncedScenario = "";
    /**
     * Wall-clock milliseconds supplied by the caller. Zero means no announcement since the last
     * reset.
     */
    private long scenarioAnnouncedTimeMs = 0;

    // Tracker state
    private float trackerWorldAngle = 0;
    private int trackerDistance = 0;
    private boolean trackerHasArrow = false;
    /**
     * Zero until updateTracker first runs, and again after a reset.
     */
    private long trackerLastUpdateMs = 0;

    // Getters
    public GamePhase getPhase() { return phase; }
    /**
     * The old phase is compared before it is overwritten, so the order matters. FINISH to LOBBY or
     * GAME triggers the reset, while FINISH to FINISH and LOBBY to GAME do not.
     */
    public void setPhase(GamePhase phase) {
        // Detect new game: leaving FINISH phase means a new game just started
        if (this.phase == GamePhase.FINISH && phase != GamePhase.FINISH) {
            // Only finish, announcement and tracker data are cleared here. Kill tallies, counts
            // and role stay as they were.
            resetFinishData();
            newGameDetected = true;
        }
        this.phase = phase;
    }

    public int getRemainingSeconds() { return remainingSeconds; }
    /**
     * Negative input is clamped, so -3 is stored as 0.
     */
    public void setRemainingSeconds(int seconds) { this.remainingSeconds = Math.max(0, seconds); }

    public int getHumanCount() { return humanCount; }
    public void setHumanCount(int humanCount) { this.humanCount = humanCount; }

    public int getZombieCount() { return zombieCount; }
    public void setZombieCount(int zombieCount) { this.zombieCount = zombieCount; }

    public String getScenario1() { return scenario1; }
    /**
     * A null value, or any casing of AUCUN, is stored as an empty string. Other values are
     * trimmed.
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
     * Adds to the running total with no bound, and a negative value lowers it.
     */
    public void addPointsEarned(double pts) { this.pointsEarned += pts; }

    public String getWinningTeam() { return winningTeam; }
    public void setWinningTeam(String winningTeam) { this.winningTeam = winningTeam; }

    public int getFinishDurationSeconds() { return finishDurationSeconds; }
    public void setFinishDurationSeconds(int s) { this.finishDurationSeconds = s; }

    public int getFinishKills() { return finishKills; }
    public void setFinishKills(int k) { this.finishKills = k; }

    public double getFinishPoints() { return finishPoints; }
    public void setFinishPoints(double p) { this.finishPoints = p; }

    public String getLastAnnouncedScenario() { return lastAnnouncedScenario; }
    public void setLastAnnouncedScenario(String s) { this.lastAnnouncedScenario = s; }

    public long getScenarioAnnouncedTimeMs() { return scenarioAnnouncedTimeMs; }
    public void setScenarioAnnouncedTimeMs(long t) { this.scenarioAnnouncedTimeMs = t; }

    // Tracker getters
    public float getTrackerWorldAngle() { return trackerWorldAngle; }
    public int getTrackerDistance() { return trackerDistance; }
    public boolean isTrackerHasArrow() { return trackerHasArrow; }
    public long getTrackerLastUpdateMs() { return trackerLastUpdateMs; }

    public void updateTracker(float worldAngle, int distance, boolean hasArrow) {
        this.trackerWorldAngle = worldAngle;
        this.trackerDistance = distance;
        this.trackerHasArrow = hasArrow;
        // Stamps the current time so readers can tell how old the arrow data is.
        this.trackerLastUpdateMs = System.currentTimeMillis();
    }

    /**
     * Update all game state fields from server data.
     */
    public void updateFromServer(GamePhase phase, int remainingSeconds,
                                  int humanCount, int zombieCount,
                                  String scenario1, String scenario2,
                                  String mapName, PlayerRole role,
                                  double points, int kills, int deaths, int assists) {
        // The same transition check as in setPhase is needed here, because this method assigns the
        // phase directly.
        if (this.phase == GamePhase.FINISH && phase != GamePhase.FINISH) {
            resetFinishData();
            newGameDetected = true;
        }
        this.phase = phase;
        this.remainingSeconds = remainingSeconds;
        this.humanCount = humanCount;
        this.zombieCount = zombieCount;
        this.scenario1 = filterScenario(scenario1);
        this.scenario2 = filterScenario(scenario2);
        // A null map name becomes an empty string, but a null role is stored as given.
        this.mapName = mapName != null ? mapName : "";
        this.role = role;
        this.points = points;
        // The server counts overwrite whatever the increment methods have added locally.
        this.myKills = kills;
        this.myDeaths = deaths;
        this.myAssists = assists;
    }

    /**
     * Reset finish-phase and per-game data when a new game starts.
     */
    private void resetFinishData() {
        // Leaves phase, counts, role and the kill, death and assist tallies untouched.
        pointsEarned = 0;
        winningTeam = "";
        finishDurationSeconds = 0;
        finishKills = 0;
        finishPoints = 0;
        lastAnnouncedScenario = "";
        scenarioAnnouncedTimeMs = 0;
        // Reset tracker
        trackerWorldAngle = 0;
        trackerDistance = 0;
        trackerHasArrow = false;
        trackerLastUpdateMs = 0;
    }

    /**
     * Set on each move out of FINISH and cleared only by consumeNewGameFlag. reset does not clear
     * it.
     */
    private boolean newGameDetected = false;

    /**
     * Check if a new game just started (FINISH → other phase).
     * Returns true only once per transition.
     */
    public boolean consumeNewGameFlag() {
        // Read-and-clear: if two transitions happen before a call, they still yield a single true.
        if (newGameDetected) {
            newGameDetected = false;
            return true;
        }
        return false;
    }

    /**
     * Filter out "AUCUN" from scenario strings — treat as no scenario.
     */
    private static String filterScenario(String s) {
        if (s == null || s.equalsIgnoreCase("AUCUN")) return "";
        return s.trim();
    }

    /**
     * Reset all state.
     */
    public void reset() {
        // Assigns the phase directly, so no new-game flag is raised even when leaving FINISH.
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
        trackerWorldAngle = 0;
        trackerDistance = 0;
        trackerHasArrow = false;
        trackerLastUpdateMs = 0;
        // Also empties the shared DisguiseTracker, so disguise data does not outlive the game
        // state.
        DisguiseTracker.clear();
    }
}
