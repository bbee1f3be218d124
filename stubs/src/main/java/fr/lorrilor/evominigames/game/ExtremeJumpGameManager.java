// Stand-in for EvoMiniGames' ExtremeJumpGameManager: the players in a Extreme Jump game, with their arena.
package fr.lorrilor.evominigames.game;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ExtremeJumpGameManager {
    public static final Map<UUID, String> ACTIVE = new HashMap<>();

    private ExtremeJumpGameManager() {
    }
}
