/*
 * Keeps a server-wide table of claim snapshots, in insertion order, keyed by dimension plus packed
 * statue position, and persists it in the overworld's data storage. get loads the table from disk
 * or creates an empty one, load rebuilds it from the "Claims" list tag, and save writes it back in
 * the same layout. upsert and remove call setDirty only when the map actually changes, so the game
 * rewrites the file only then. all returns an immutable copy.
 */
package fr.lorrilor.evoclaim.claim.map;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class ClaimMapSavedData extends SavedData {

    private static final String FILE_NAME = "evoclaim_map_claims";

    /**
     * LinkedHashMap makes save write entries in the order their keys were first added; replacing a
     * snapshot under an existing key keeps its original slot.
     */
    private final Map<String, ClaimMapSnapshot> claims = new LinkedHashMap<>();

    public static ClaimMapSavedData get(MinecraftServer server) {
        // Stored on the overworld, so a single instance covers claims from every dimension;
        // computeIfAbsent runs load when the file exists and the no-arg constructor otherwise.
        return server.overworld().getDataStorage().computeIfAbsent(
            new Factory<>(ClaimMapSavedData::new, ClaimMapSavedData::load),
            FILE_NAME
        );
    }

    public static ClaimMapSavedData load(CompoundTag root, HolderLookup.Provider registries) {
        ClaimMapSavedData data = new ClaimMapSavedData();
        ListTag list = root.getList("Claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("Dimension"));
            // A dimension string that does not parse drops only that entry, not the whole load.
            if (dimension == null) {
                continue;
            }
            // Missing numeric or boolean keys read as 0 or false from CompoundTag, and an entry
            // without "ClaimName" takes its name from "OwnerName".
            ClaimMapSnapshot snapshot = new ClaimMapSnapshot(
                dimension,
                BlockPos.of(tag.getLong("Pos")),
                tag.getInt("MinX"),
                tag.getInt("MinZ"),
                tag.getInt("MaxX"),
                tag.getInt("MaxZ"),
                tag.getInt("Size"),
                tag.getBoolean("Admin"),
                tag.contains("ClaimName") ? tag.getString("ClaimName") : tag.getString("OwnerName")
            );
            // The key is recomputed from the record, so two stored entries with the same dimension
            // and position collapse into the last one read.
            data.claims.put(snapshot.id(), snapshot);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ClaimMapSnapshot snapshot : claims.values()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", snapshot.dimension().toString());
            tag.putLong("Pos", snapshot.statuePos().asLong());
            tag.putInt("MinX", snapshot.minX());
            tag.putInt("MinZ", snapshot.minZ());
            tag.putInt("MaxX", snapshot.maxX());
            tag.putInt("MaxZ", snapshot.maxZ());
            tag.putInt("Size", snapshot.size());
            tag.putBoolean("Admin", snapshot.admin());
            // Only "ClaimName" is written, so after one save the "OwnerName" fallback in load no
            // longer applies to that entry.
            tag.putString("ClaimName", snapshot.claimName());
            list.add(tag);
        }
        root.put("Claims", list);
        return root;
    }

    public boolean upsert(ClaimMapSnapshot snapshot) {
        ClaimMapSnapshot previous = claims.put(snapshot.id(), snapshot);
        // Record equality compares every field; an identical snapshot returns false and leaves the
        // dirty flag alone, while a new key (previous null) counts as a change.
        if (snapshot.equals(previous)) {
            return false;
        }
        setDirty();
        return true;
    }

    public boolean remove(ResourceLocation dimension, BlockPos pos) {
        // Built the same way as ClaimMapSnapshot.id, for example "minecraft:overworld:" followed
        // by the packed position.
        String expectedId = dimension + ":" + pos.asLong();
        boolean removed = claims.remove(expectedId) != null;
        // removeIf also drops any entry whose key differs but whose dimension and statue position
        // match; |= keeps a true result from the direct removal.
        removed |= claims.entrySet().removeIf(
            entry -> entry.getValue().dimension().equals(dimension) && entry.getValue().statuePos().equals(pos)
        );
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public Collection<ClaimMapSnapshot> all() {
        // Callers get a copy that cannot be modified, so they cannot change the map and later
        // upserts do not show up in it.
        return List.copyOf(claims.values());
    }
}
