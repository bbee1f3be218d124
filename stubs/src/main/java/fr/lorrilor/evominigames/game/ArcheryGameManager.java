// Stand-in for EvoMiniGames' ArcheryGameManager: the players in a Archery game, with their arena.
package fr.lorrilor.evominigames.game;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ArcheryGameManager {
    public static final Map<UUID, String> ACTIVE = new HashMap<>();

    private ArcheryGameManager() {
    }
}
