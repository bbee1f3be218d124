// Stand-in for EvoMiniGames' WallGameManager: the players in a Wall game, with their arena.
package fr.lorrilor.evominigames.game;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class WallGameManager {
    public static final Map<UUID, String> ACTIVE = new HashMap<>();

    private WallGameManager() {
    }
}
