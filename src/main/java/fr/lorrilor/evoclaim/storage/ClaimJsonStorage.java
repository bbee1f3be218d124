/*
 * Mirrors claim statues as pretty-printed JSON files under the loader's config directory, one
 * folder per world: each admin claim gets its own file under admin, and player claims are grouped
 * into one file per owner UUID under players. saveClaim and deleteClaim are the public entry
 * points. Both derive the same id from dimension and statue position, edit the affected files
 * through read-modify-write helpers, and then call rebuildIndex, which lists the file names into
 * index.json. Every write goes through a temp file and a move, and I/O failures are printed to
 * standard error instead of being thrown.
 */
package fr.lorrilor.evoclaim.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.loading.FMLPaths;

public final class ClaimJsonStorage {
    /**
     * One pretty-printing Gson instance is used for both reading and writing every file here.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ClaimJsonStorage() {
    }

    public static void saveClaim(ClaimStatueBlockEntity claim) {
        // Block entities without a server level are skipped, since only the server gives access to
        // the world name that picks the folder.
        if (!(claim.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // A player claim with no owner UUID has no file name to go to, so nothing is written;
        // admin claims need no owner.
        if (!claim.isAdminClaim() && claim.getOwnerUuid() == null) {
            return;
        }
        try {
            Path worldDir = worldRoot(level.getServer());
            // Both folders are created before any write, whichever kind of claim is being saved.
            Files.createDirectories(worldDir.resolve("players"));
            Files.createDirectories(worldDir.resolve("admin"));

            JsonObject claimJson = toJson(claim);
            // Admin claims go to admin/<id>.json, one file each; player claims go to
            // players/<ownerUuid>.json, which can hold several claims.
            Path target = claim.isAdminClaim()
                ? worldDir.resolve("admin").resolve(claimId(claim) + ".json")
                : worldDir.resolve("players").resolve(claim.getOwnerUuid() + ".json");

            if (claim.isAdminClaim()) {
                writeAtomic(target, claimJson);
            } else {
                // A former owner's file (after a transfer) no longer holds the claim.
                removeFromPlayerFiles(worldDir.resolve("players"), claimId(claim), target);
                // This runs after the removal pass, which skips target, so the claim ends up in
                // exactly one owner file; inside target, the upsert replaces any entry with the
                // same id.
                upsertPlayerClaim(target, claimJson, claimId(claim));
            }
            // A new owner or admin file changes the file set, so the index is regenerated.
            rebuildIndex(level.getServer());
        } catch (IOException exception) {
            // Failures are only logged, so the caller gets no error.
            System.err.println("[EvoClaim] Impossible d'enregistrer le claim JSON: " + exception.getMessage());
        }
    }

    /**
     * Takes a snapshot rather than the block entity, so it still works once the statue block is
     * gone; any server level will do, because only the server's world folder is needed.
     */
    public static void deleteClaim(ServerLevel anyLevel, ClaimMapSnapshot snapshot) {
        try {
            Path worldDir = worldRoot(anyLevel.getServer());
            // The same id as saveClaim wrote, so it matches the player entry and the admin file name.
            String id = claimId(snapshot.dimension(), snapshot.statuePos());
            if (snapshot.admin()) {
                Path adminFile = worldDir.resolve("admin").resolve(id + ".json");
                // The file named by the id is removed first. The scan below then deletes any other
                // admin file whose stored dimension and x, y, z equal the snapshot's, so a file
                // under another name for the same position goes too.
                Files.deleteIfExists(adminFile);
                // A missing admin folder yields an empty stream, because Files.list would throw on
                // it.
                try (Stream<Path> stream = Files.exists(worldDir.resolve("admin")) ? Files.list(worldDir.resolve("admin")) : Stream.empty()) {
                    stream.filter(path -> path.getFileName().toString().endsWith(".json"))
                        .filter(path -> jsonMatches(path, snapshot))
                        .forEach(path -> { try { Files.deleteIfExists(path); } catch (IOException ignored) { } });
                }
            } else {
                // Player claims are found by id alone, in whichever owner files contain it; a file
                // left with no claims is deleted by removePlayerClaim.
                removeFromPlayerFiles(worldDir.resolve("players"), id, null);
            }
            rebuildIndex(anyLevel.getServer());
        } catch (IOException exception) {
            System.err.println("[EvoClaim] Impossible de supprimer le claim JSON: " + exception.getMessage());
        }
    }

    /**
     * Regenerates index.json from scratch from the current folder contents instead of patching it,
     * so it matches disk after any mix of saves and deletes.
     */
    public static void rebuildIndex(MinecraftServer server) {
        try {
            Path worldDir = worldRoot(server);
            Files.createDirectories(worldDir.resolve("players"));
            Files.createDirectories(worldDir.resolve("admin"));

            JsonObject root = new JsonObject();
            // format is a fixed schema marker; updatedAt is an ISO-8601 UTC instant string.
            root.addProperty("format", 1);
            root.addProperty("updatedAt", Instant.now().toString());
            JsonArray players = new JsonArray();
            JsonArray admins = new JsonArray();
            // Each array holds bare file names in sorted order, for example
            // minecraft_overworld_10_64_-5.json under adminFiles.
            listJson(worldDir.resolve("players"), players);
            listJson(worldDir.resolve("admin"), admins);
            root.add("playerFiles", players);
            root.add("adminFiles", admins);
            writeAtomic(worldDir.resolve("index.json"), root);
        } catch (IOException exception) {
            System.err.println("[EvoClaim] Impossible de reconstruire index.json: " + exception.getMessage());
        }
    }

    /**
     * Builds the full record for one claim: identity (id, admin flag, owner), location (dimension
     * and statue x, y, z), area (size and min/max X and Z bounds), and the block entity's own
     * exported state under data.
     */
    private static JsonObject toJson(ClaimStatueBlockEntity claim) {
        JsonObject json = new JsonObject();
        json.addProperty("id", claimId(claim));
        json.addProperty("admin", claim.isAdminClaim());
        if (claim.getOwnerUuid() != null) {
            json.addProperty("ownerUuid", claim.getOwnerUuid().toString());
        } else {
            // ownerUuid is written as JSON null instead of being left out, so the key is present
            // in every record.
            json.add("ownerUuid", JsonNull.INSTANCE);
        }
        json.addProperty("ownerName", claim.getOwnerName());
        json.addProperty("name", claim.getClaimName());
        json.addProperty("dimension", claim.getLevel().dimension().location().toString());
        json.addProperty("x", claim.getBlockPos().getX());
        json.addProperty("y", claim.getBlockPos().getY());
        json.addProperty("z", claim.getBlockPos().getZ());
        json.addProperty("size", claim.getClaimSize());
        json.addProperty("minX", claim.getMinX());
        json.addProperty("minZ", claim.getMinZ());
        json.addProperty("maxX", claim.getMaxX());
        json.addProperty("maxZ", claim.getMaxZ());
        json.addProperty("updatedAt", Instant.now().toString());
        json.add("data", claim.exportJsonState());
        return json;
    }

    /**
     * Read-modify-write of one owner file. A missing or unreadable file reads as an empty object,
     * so the first claim creates the file. The top-level owner fields are refreshed from the claim
     * being saved.
     */
    private static void upsertPlayerClaim(Path file, JsonObject claim, String id) throws IOException {
        JsonObject root = readObject(file);
        root.addProperty("ownerUuid", claim.get("ownerUuid").getAsString());
        root.addProperty("ownerName", claim.get("ownerName").getAsString());
        // A missing or non-array claims value starts a fresh list.
        JsonArray claims = root.has("claims") && root.get("claims").isJsonArray() ? root.getAsJsonArray("claims") : new JsonArray();
        JsonArray updated = new JsonArray();
        for (JsonElement element : claims) {
            // Keeps non-object entries and every claim whose id differs. Dropping the matching
            // claim before appending means a re-save replaces it instead of duplicating it, and
            // the updated claim moves to the end of the list.
            if (!element.isJsonObject() || !id.equals(element.getAsJsonObject().get("id").getAsString())) {
                updated.add(element);
            }
        }
        updated.add(claim);
        root.add("claims", updated);
        writeAtomic(file, root);
    }

    /**
     * Every owner file but the one to keep (null keeps none) is scanned. The claim is removed by
     * id from whichever file holds it.
     */
    private static void removeFromPlayerFiles(Path playersDir, String id, Path keep) throws IOException {
        if (Files.exists(playersDir)) {
            try (Stream<Path> stream = Files.list(playersDir)) {
                // keep is compared with plain Path equality, so it must be built from the same
                // playersDir for the match to hold.
                stream.filter(path -> path.getFileName().toString().endsWith(".json") && !path.equals(keep))
                    .forEach(path -> removePlayerClaim(path, id));
            }
        }
    }

    /**
     * Any error, such as an entry with no id, is swallowed, so one bad file does not stop the scan
     * of the others.
     */
    private static void removePlayerClaim(Path file, String id) {
        try {
            JsonObject root = readObject(file);
            // A file with no claims key is left as it is rather than deleted.
            if (!root.has("claims")) {
                return;
            }
            JsonArray updated = new JsonArray();
            for (JsonElement element : root.getAsJsonArray("claims")) {
                if (!element.isJsonObject() || !id.equals(element.getAsJsonObject().get("id").getAsString())) {
                    updated.add(element);
                }
            }
            // An owner with no claims left loses the whole file, so that file also drops out of
            // the next index.
            if (updated.isEmpty()) {
                Files.deleteIfExists(file);
            } else {
                root.add("claims", updated);
                writeAtomic(file, root);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when the file has all four keys and they equal the snapshot's dimension
     * and statue position; any parse or type error counts as no match.
     */
    private static boolean jsonMatches(Path path, ClaimMapSnapshot snapshot) {
        try {
            JsonObject json = readObject(path);
            return json.has("dimension") && json.get("dimension").getAsString().equals(snapshot.dimension().toString())
                && json.has("x") && json.get("x").getAsInt() == snapshot.statuePos().getX()
                && json.has("y") && json.get("y").getAsInt() == snapshot.statuePos().getY()
                && json.has("z") && json.get("z").getAsInt() == snapshot.statuePos().getZ();
        } catch (Exception exception) {
            return false;
        }
    }

    private static void listJson(Path folder, JsonArray output) throws IOException {
        if (!Files.exists(folder)) {
            return;
        }
        // Sorting by full path string orders files by name within one folder, so the index output
        // stays stable between rebuilds.
        try (Stream<Path> stream = Files.list(folder).sorted(Comparator.comparing(Path::toString))) {
            stream.filter(path -> path.getFileName().toString().endsWith(".json"))
                .forEach(path -> output.add(path.getFileName().toString()));
        }
    }

    /**
     * Never returns null: a missing file, content that Gson parses to null, or a parse failure
     * each give a new empty object, which the caller then overwrites on its next write.
     */
    private static JsonObject readObject(Path file) {
        if (!Files.exists(file)) {
            return new JsonObject();
        }
        try {
            JsonObject object = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            return object == null ? new JsonObject() : object;
        } catch (Exception exception) {
            return new JsonObject();
        }
    }

    /**
     * Writes to a sibling .tmp file and then moves it over the target, so the target holds either
     * the old or the new full content. If the file system rejects an atomic move, a plain
     * replacing move is used instead.
     */
    private static void writeAtomic(Path file, JsonObject json) throws IOException {
        Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, GSON.toJson(json), StandardCharsets.UTF_8);
        try {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path worldRoot(MinecraftServer server) {
        // The world name is lower-cased, and each character outside a-z, 0-9, dot, underscore and
        // hyphen becomes an underscore; for example "My World!" becomes my_world_. A blank result
        // falls back to world.
        String worldName = server.getWorldData().getLevelName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        if (worldName.isBlank()) {
            worldName = "world";
        }
        return FMLPaths.CONFIGDIR.get().resolve("evoclaim").resolve("worlds").resolve(worldName);
    }

    private static String claimId(ClaimStatueBlockEntity claim) {
        return claimId(claim.getLevel().dimension().location(), claim.getBlockPos());
    }

    /**
     * Dimension and coordinates are joined with underscores, then colons and slashes are replaced
     * so the result works as a file name: minecraft:overworld at (10, 64, -5) becomes
     * minecraft_overworld_10_64_-5.
     */
    private static String claimId(ResourceLocation dimension, BlockPos pos) {
        return (dimension + "_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ())
            .replace(':', '_').replace('/', '_');
    }
}
