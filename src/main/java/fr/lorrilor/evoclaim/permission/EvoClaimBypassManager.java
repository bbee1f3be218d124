package fr.lorrilor.evoclaim.permission;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Operators' protection bypass list, kept in config/evoclaim/bypass.json as UUID → name. The
 * bypass command sets the "evoclaim_bypass" player tag beside each entry.
 */
public final class EvoClaimBypassManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String BYPASS_TAG = "evoclaim_bypass";
    private static final Map<UUID, String> ENTRIES = new LinkedHashMap<>();
    /**
     * The server the file was read for, so each server start reads the list back once.
     */
    private static Object loadedFor;
    private static boolean loaded;

    private EvoClaimBypassManager() {}

    /**
     * True for a player on the list or carrying the bypass tag.
     */
    public static boolean hasBypass(Player player) {
        return player != null && (player.getTags().contains(BYPASS_TAG) || hasBypass(player.getUUID()));
    }

    public static synchronized boolean hasBypass(UUID uuid) {
        load();
        return uuid != null && ENTRIES.containsKey(uuid);
    }

    /**
     * Adds or removes the player and writes the file at once.
     */
    public static synchronized void setBypass(UUID uuid, String name, boolean enabled) {
        load();
        if (enabled) {
            ENTRIES.put(uuid, name);
        } else {
            ENTRIES.remove(uuid);
        }
        save();
    }

    /**
     * A read-only copy, so callers may iterate while the list changes.
     */
    public static synchronized Map<UUID, String> entries() {
        load();
        return Collections.unmodifiableMap(new LinkedHashMap<>(ENTRIES));
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("evoclaim").resolve("bypass.json");
    }

    private static void load() {
        Object server = ServerLifecycleHooks.getCurrentServer();
        if (loaded && loadedFor == server) {
            return;
        }
        loaded = true;
        loadedFor = server;
        ENTRIES.clear();
        Path file = file();
        if (!Files.exists(file)) {
            return;
        }
        try {
            JsonObject root = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            if (root != null) {
                root.entrySet().forEach(entry -> ENTRIES.put(UUID.fromString(entry.getKey()), entry.getValue().getAsString()));
            }
        } catch (Exception exception) {
            System.err.println("[EvoClaim] Impossible de lire bypass.json: " + exception.getMessage());
        }
    }

    private static void save() {
        JsonObject root = new JsonObject();
        ENTRIES.forEach((uuid, name) -> root.addProperty(uuid.toString(), name));
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            System.err.println("[EvoClaim] Impossible d'enregistrer bypass.json: " + exception.getMessage());
        }
    }
}
