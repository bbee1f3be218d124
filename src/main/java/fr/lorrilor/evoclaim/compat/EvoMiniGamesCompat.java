/*
 * Decides whether a player taking part in one of the EvoMiniGames mods' games may bypass a claim
 * restriction for a given permission, by reading that mod's game state through reflection.
 * `allows` checks that the mod is loaded, then tries each game check in turn and stops at the
 * first that grants. Each check first filters on the permissions it handles, loads the game's
 * manager class by name, and follows its static `PLAYER_ARENA`, `RUNS` or `ACTIVE` maps into the
 * run object's fields. Values of an unexpected type read as empty collections, so those checks
 * just fail. A missing class, field or method denies, and only the first such failure is printed.
 */
package fr.lorrilor.evoclaim.compat;

import fr.lorrilor.evoclaim.api.EvoClaimApi.MiniGamePermission;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.fml.ModList;

public final class EvoMiniGamesCompat {
    /**
     * Package prefix that each check joins with a simple class name for `Class.forName`.
     */
    private static final String BASE = "fr.lorrilor.evominigames.game.";
    /**
     * Set on the first reflective failure, so the warning prints once per server process rather
     * than on every permission check.
     */
    private static volatile boolean warned;

    private EvoMiniGamesCompat() {}

    public static boolean isAvailable() {
        return ModList.get().isLoaded("evominigames");
    }

    public static boolean allows(net.minecraft.world.entity.player.Player player, BlockPos actionPos, MiniGamePermission permission) {
        // A null player or permission, or an absent mod, denies without doing any reflection.
        if (player == null || permission == null || !isAvailable()) return false;
        try {
            // Short-circuit OR, so a later game is consulted only when every earlier one returned
            // false. An exception in any check aborts the whole chain and denies, even if a later
            // game would have granted.
            return allowsBuildBattle(player, actionPos, permission)
                || allowsSkyWars(player, permission)
                || allowsArchery(player, permission)
                || allowsConnect4(player, permission)
                || allowsBlackHole(player, permission)
                || allowsThimble(player, permission)
                || allowsWall(player, permission)
                || allowsExtremeJump(player, permission);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            if (!warned) {
                warned = true;
                System.err.println("[EvoClaim] EvoMiniGames compatibility unavailable: " + ex.getMessage());
            }
            return false;
        }
    }

    /**
     * Grants block placing, breaking and container use only inside the player's own plot while the
     * run is in its `BUILDING` phase. The path is player UUID to arena key, to run, to plot index
     * in `playerPlots`, to the plot object in `plots`, whose own `contains(BlockPos)` decides.
     */
    private static boolean allowsBuildBattle(net.minecraft.world.entity.player.Player player, BlockPos actionPos, MiniGamePermission permission) throws ReflectiveOperationException {
        if (permission != MiniGamePermission.PLACE_BLOCKS && permission != MiniGamePermission.BREAK_BLOCKS && permission != MiniGamePermission.CONTAINERS) return false;
        Class<?> manager = Class.forName(BASE + "BuildBattleGameManager");
        Map<?, ?> playerArena = staticMap(manager, "PLAYER_ARENA");
        Object arenaKey = playerArena.get(player.getUUID());
        if (arenaKey == null) return false;
        Object run = staticMap(manager, "RUNS").get(arenaKey);
        // `String.valueOf` lets an enum constant or a string named `BUILDING` both match.
        if (run == null || !"BUILDING".equals(String.valueOf(field(run, "phase")))) return false;
        if (!asSet(field(run, "players")).contains(player.getUUID())) return false;
        // Without a position this game cannot judge the location, so it denies, and the remaining
        // games are still tried.
        if (actionPos == null) return false;
        Map<?, ?> playerPlots = asMap(field(run, "playerPlots"));
        Object plotIndexValue = playerPlots.get(player.getUUID());
        // The pattern match also rejects null. Any `Number` subtype is accepted and truncated by
        // `intValue`.
        if (!(plotIndexValue instanceof Number indexNumber)) return false;
        List<?> plots = asList(field(run, "plots"));
        int plotIndex = indexNumber.intValue();
        // Rejects out-of-range indexes, for example index 3 when only 3 plots exist.
        if (plotIndex < 0 || plotIndex >= plots.size()) return false;
        Object plot = plots.get(plotIndex);
        // `getDeclaredMethod` searches only the plot's own class, not its superclasses. A missing
        // method throws `NoSuchMethodException`, which `allows` turns into a denial.
        Method contains = plot.getClass().getDeclaredMethod("contains", BlockPos.class);
        contains.setAccessible(true);
        if (Boolean.TRUE.equals(contains.invoke(plot, actionPos))) return true;
        // Containers get a one-block horizontal margin. For a plot spanning x 0 to 9, a chest at x
        // 10 passes because its west neighbour x 9 is inside. Up and down are not checked.
        if (permission == MiniGamePermission.CONTAINERS) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (Boolean.TRUE.equals(contains.invoke(plot, actionPos.relative(direction)))) return true;
            }
        }
        return false;
    }

    /**
     * SkyWars grants the widest set of permissions, including its own fall-damage kind. They hold
     * only once the run has started and only while the player is in `alive`, so eliminated players
     * lose them.
     */
    private static boolean allowsSkyWars(net.minecraft.world.entity.player.Player player, MiniGamePermission permission) throws ReflectiveOperationException {
        if (permission != MiniGamePermission.PLACE_BLOCKS
            && permission != MiniGamePermission.BREAK_BLOCKS
            && permission != MiniGamePermission.PVP
            && permission != MiniGamePermission.PROJECTILES
            && permission != MiniGamePermission.INTERACTIONS
            && permission != MiniGamePermission.DAMAGE
            && permission != MiniGamePermission.SKYWARS_FALL_DAMAGE) return false;

        Class<?> manager = Class.forName(BASE + "SkyWarsGameManager");
        Object arenaKey = staticMap(manager, "PLAYER_ARENA").get(player.getUUID());
        if (arenaKey == null) return false;
        Object run = staticMap(manager, "RUNS").get(arenaKey);
        if (run == null || !booleanField(run, "started")) return false;
        return asSet(field(run, "alive")).contains(player.getUUID());
    }

    /**
     * Being a key in `ACTIVE` is enough; no phase or run state is checked.
     */
    private static boolean allowsArchery(net.minecraft.world.entity.player.Player player, MiniGamePermission permission) throws ReflectiveOperationException {
        if (permission != MiniGamePermission.PROJECTILES && permission != MiniGamePermission.INTERACTIONS) return false;
        Class<?> manager = Class.forName(BASE + "ArcheryGameManager");
        return staticMap(manager, "ACTIVE").containsKey(player.getUUID());
    }

    /**
     * Interactions are granted only once the match is set up.
     */
    private static boolean allowsConnect4(net.minecraft.world.entity.player.Player player, MiniGamePermission permission) throws ReflectiveOperationException {
        if (permission != MiniGamePermission.INTERACTIONS) return false;
        Class<?> manager = Class.forName(BASE + "Connect4GameManager");
        Object arenaKey = staticMap(manager, "PLAYER_ARENA").get(player.getUUID());
        if (arenaKey == null) return false;
        Object run = staticMap(manager, "RUNS").get(arenaKey);
        if (run == null) return false;
        List<?> players = asList(field(run, "players"));
        Map<?, ?> colors = asMap(field(run, "colors"));
        // A lone waiting player gives sizes of 1, so the check denies until a second player joins
        // and both have colours.
        return players.size() == 2 && colors.size() == 2 && players.contains(player.getUUID());
    }

    /**
     * Same started-and-alive rule as SkyWars, limited to the plain `DAMAGE` permission.
     */
    private static boolean allowsBlackHole(net.minecraft.world.entity.player.Player player, MiniGamePermission permission) throws ReflectiveOperationException {
        if (permission != MiniGamePermission.DAMAGE) return false;
        Class<?> manager = Class.forName(BASE + "BlackHoleGameManager");
        Object arenaKey = staticMap(manager, "PLAYER_ARENA").get(player.getUUID());
        if (arenaKey == null) return false;
        Object run = staticMap(manager, "RUNS").get(arenaKey);
        return run != null && booleanField(run, "started") && asSet(field(run, "alive")).contains(player.getUUID());
    }

    /**
     * Same started-and-alive rule, covering both general damage and this game's own fall-damage
     * kind.
     */
    private static boolean allowsThimble(net.minecraft.world.entity.player.Player player, MiniGamePermission permission) throws ReflectiveOperationException {
        if (permission != MiniGamePermission.DAMAGE && permission != MiniGamePermission.THIMBLE_FALL_DAMAGE) return false;
        Class<?> manager = Class.forName(BASE + "ThimbleGameManager");
        Object arenaKey = staticMap(manager, "PLAYER_ARENA").get(player.getUUID());
        if (arenaKey == null) return false;
        Object run = staticMap(manager, "RUNS").get(arenaKey);
        return run != null && booleanField(run, "started") && asSet(field(run, "alive")).contains(player.getUUID());
    }

    /**
     * Membership in `ACTIVE` grants damage only.
     */
    private static boolean allowsWall(net.minecraft.world.entity.player.Player player, MiniGamePermission permission) throws ReflectiveOperationException {
        if (permission != MiniGamePermission.DAMAGE) return false;
        Class<?> manager = Class.forName(BASE + "WallGameManager");
        return staticMap(manager, "ACTIVE").containsKey(player.getUUID());
    }

    /**
     * Membership in `ACTIVE` grants damage only.
     */
    private static boolean allowsExtremeJump(net.minecraft.world.entity.player.Player player, MiniGamePermission permission) throws ReflectiveOperationException {
        if (permission != MiniGamePermission.DAMAGE) return false;
        Class<?> manager = Class.forName(BASE + "ExtremeJumpGameManager");
        return staticMap(manager, "ACTIVE").containsKey(player.getUUID());
    }

    private static Map<?, ?> staticMap(Class<?> owner, String name) throws ReflectiveOperationException {
        return asMap(staticField(owner, name));
    }

    /**
     * `get(null)` works only for a static field. An instance field here throws
     * `NullPointerException`, which `allows` catches as a `RuntimeException`.
     */
    private static Object staticField(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Looks up the field on the runtime class only, so a field inherited from a superclass is
        // not found and the check fails.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Null or any non-`Boolean` value reads as false.
     */
    private static boolean booleanField(Object owner, String name) throws ReflectiveOperationException {
        return Boolean.TRUE.equals(field(owner, name));
    }

    /**
     * A non-map value, including null, becomes an empty map, so lookups yield null rather than
     * throwing.
     */
    private static Map<?, ?> asMap(Object value) {
        return value instanceof Map<?, ?> map ? map : Map.of();
    }

    private static Set<?> asSet(Object value) {
        return value instanceof Set<?> set ? set : Set.of();
    }

    private static List<?> asList(Object value) {
        return value instanceof List<?> list ? list : List.of();
    }
}
