// Stand-in for EvoMiniGames' BuildBattleGameManager: which Build Battle arena each player is in, and each arena's run.
package fr.lorrilor.evominigames.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class BuildBattleGameManager {
    public static final Map<UUID, String> PLAYER_ARENA = new HashMap<>();
    public static final Map<String, Run> RUNS = new HashMap<>();

    private BuildBattleGameManager() {
    }

    public enum Phase {
        WAITING,
        BUILDING,
        VOTING
    }

    public static final class Run {
        public Phase phase = Phase.WAITING;
        public final Set<UUID> players = new HashSet<>();
        /**
         * Index into plots of each player's plot.
         */
        public final Map<UUID, Integer> playerPlots = new HashMap<>();
        public final List<Plot> plots = new ArrayList<>();
    }

    /**
     * A box of blocks, both corners included.
     */
    public record Plot(BlockPos min, BlockPos max) {
        public boolean contains(BlockPos pos) {
            return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }
    }
}
