// Stand-in for EvoMiniGames' SkyWarsGameManager: which SkyWars arena each player is in, and each arena's run.
package fr.lorrilor.evominigames.game;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SkyWarsGameManager {
    public static final Map<UUID, String> PLAYER_ARENA = new HashMap<>();
    public static final Map<String, Run> RUNS = new HashMap<>();

    private SkyWarsGameManager() {
    }

    public static final class Run {
        public boolean started;
        public final Set<UUID> alive = new HashSet<>();
    }
}
