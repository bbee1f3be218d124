// Stand-in for Minecraft's MinecraftServer: dimensions, players, commands and the tick loop.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final WorldData worldData;
    private final Commands commands = new Commands();

    /** Starts a server with an overworld: it becomes the current server and the commands are registered. */
    public MinecraftServer(String levelName) {
        this.worldData = new WorldData(levelName);
        addLevel(Level.OVERWORLD);
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, this, 4);
    }

    /**
     * Connects a player (offline-mode id from the name) standing in the overworld at the given position. A client that
     * plays as no one connects as this player.
     */
    public ServerPlayer connect(String name, int permissionLevel, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        player.setPermissionLevel(permissionLevel);
        player.setPos(x, y, z);
        if (Minecraft.getInstance().player == null) {
            Minecraft.getInstance().join(player);
        }
        playerList.placeNewPlayer(player);
        return player;
    }

    /** One server tick: every dimension ticks, every player ticks, then ServerTickEvent.Post. */
    public void tickServer() {
        levels.values().forEach(ServerLevel::tick);
        for (ServerPlayer player : playerList.getPlayers().toArray(ServerPlayer[]::new)) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void tickServer(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tickServer();
        }
    }

    /**
     * Stops the server: every block entity is unloaded (setRemoved), a client playing on it disconnects, and it is no
     * longer the current server.
     */
    public void stop() {
        levels.values().forEach(ServerLevel::unloadBlockEntities);
        if (Minecraft.getInstance().player instanceof ServerPlayer player && player.getServer() == this) {
            Minecraft.getInstance().disconnect();
        }
        if (ServerLifecycleHooks.getCurrentServer() == this) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }
}
