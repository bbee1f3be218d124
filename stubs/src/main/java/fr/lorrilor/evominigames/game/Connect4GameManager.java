// Stand-in for EvoMiniGames' Connect4GameManager: which Connect 4 arena each player is in, and each arena's run.
package fr.lorrilor.evominigames.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Connect4GameManager {
    public static final Map<UUID, String> PLAYER_ARENA = new HashMap<>();
    public static final Map<String, Run> RUNS = new HashMap<>();

    private Connect4GameManager() {
    }

    public static final class Run {
        public final List<UUID> players = new ArrayList<>();
        /**
         * Each seated player's disc colour.
         */
        public final Map<UUID, String> colors = new HashMap<>();
    }
}
