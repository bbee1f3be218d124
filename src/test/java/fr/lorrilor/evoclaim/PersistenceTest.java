/*
 * Checks that claim data survives saving in three stores: the statue's NBT tag, the
 * ClaimMapSavedData world data, and the JSON files under config/evoclaim/worlds/test_world. Statue
 * tags saved on one server are loaded into a statue placed on a fresh one. Hand-built tags in an
 * older layout with bad members are loaded the same way. The claim map is round-tripped through
 * the world's data storage and also fed a list with bad entries. The JSON files are followed
 * through creation, edits, ownership transfer and recovery.
 */
package fr.lorrilor.evoclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSavedData;
import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.AccessMode;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimRole;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimTier;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.Permission;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PersistenceTest extends AliceTest {
    /** A statue block set in a fresh world and loaded from the tag, as a chunk load does. */
    private ClaimStatueBlockEntity load(CompoundTag tag) {
        // The block entity comes into being when the block is set, and the given tag then
        // overwrites its state; 7000,7000 keeps it away from every claim these tests place.
        BlockPos pos = TestHost.setBlock(7000, 7000, TestHost.block("claim_statue"));
        ClaimStatueBlockEntity statue = (ClaimStatueBlockEntity) server.overworld().getBlockEntity(pos);
        statue.loadWithComponents(tag, null);
        return statue;
    }

    /**
     * Parses one file relative to the world's config folder and throws if it is absent, which is
     * why deletions are checked with Files.exists instead.
     */
    private JsonObject json(String relative) throws Exception {
        return JsonParser.parseString(Files.readString(TestHost.gameDir.resolve("config/evoclaim/worlds/test_world").resolve(relative))).getAsJsonObject();
    }

    @Test
    void aSavedStatueLoadsBackWithItsSettings() {
        ClaimStatueBlockEntity statue = TestHost.place(alice, "claim_statue", 0, 0);
        ServerPlayer bob = TestHost.player("Bob", 0, 3, 3);
        ServerPlayer carol = TestHost.player("Carol", 0, 4, 4);
        statue.invitePlayer(alice, bob, ClaimRole.BUILDER);
        statue.acceptInvitation(bob);
        statue.invitePlayer(alice, carol, ClaimRole.MEMBER);
        statue.toggleRolePermission(alice, ClaimRole.VISITOR, Permission.PVP);
        statue.toggleRolePermission(alice, ClaimRole.BUILDER, Permission.CHESTS);
        statue.cycleAccessMode(alice);
        statue.renameClaim(alice, "Base");
        // Offering 64 iron blocks and running 80 ticks produces the IRON tier checked after
        // loading.
        statue.startUpgradeFromOffering(alice, new ItemStack(Items.IRON_BLOCK, 64));
        server.tickServer(80);

        // The tag is taken before TestHost.start, which replaces the server and world the statue
        // was in.
        CompoundTag tag = statue.saveWithoutMetadata(null);
        server = TestHost.start();
        ClaimStatueBlockEntity loaded = load(tag);
        assertEquals(alice.getUUID(), loaded.getOwnerUuid());
        assertEquals("Alice", loaded.getOwnerName());
        assertEquals("Base", loaded.getClaimName());
        assertEquals(ClaimTier.IRON, loaded.getTier());
        assertEquals(ClaimRole.BUILDER, loaded.getRole(bob.getUUID()));
        // A pending invitation is saved together with its role, not only the accepted members.
        assertEquals(ClaimRole.MEMBER, loaded.getInvitations().get(carol.getUUID()).role());
        // One toggle each turned visitor PVP on and builder chests off, and both changes come back
        // after loading.
        assertTrue(loaded.isAllowed(Permission.PVP));
        assertFalse(loaded.isRoleAllowed(ClaimRole.BUILDER, Permission.CHESTS));
        assertEquals(AccessMode.MEMBERS, loaded.getAccessMode());
    }

    @Test
    void olderSavesMapTheirFlagsOntoPermissions() {
        // This uses the older layout: a lowercase tier name, BuildAllowed covering both placing
        // and breaking, ExplosionsAllowed for creeper explosions and TntExplosionsAllowed for TNT.
        CompoundTag old = new CompoundTag();
        old.putUUID("Owner", alice.getUUID());
        old.putString("OwnerName", "Alice");
        old.putString("Tier", "gold");
        old.putBoolean("BuildAllowed", true);
        old.putBoolean("ExplosionsAllowed", true);
        old.putBoolean("TntExplosionsAllowed", false);
        CompoundTag members = new CompoundTag();
        CompoundTag member = new CompoundTag();
        member.putString("Name", "Bob");
        // The member with an unknown role loads as MEMBER, and the entry whose key is not a UUID
        // is skipped, leaving exactly one member.
        member.putString("Role", "unknown");
        members.put(UUID.nameUUIDFromBytes(new byte[] {1}).toString(), member);
        members.put("not-a-uuid", member);
        old.put("Members", members);
        ClaimStatueBlockEntity loaded = load(old);
        assertEquals(ClaimTier.GOLD, loaded.getTier());
        assertTrue(loaded.isAllowed(Permission.PLACE_BLOCKS) && loaded.isAllowed(Permission.BREAK_BLOCKS));
        assertTrue(loaded.isAllowed(Permission.EXPLOSION_CREEPERS));
        // Visitors get no chest access from the old flags, while members have it by default.
        assertFalse(loaded.isAllowed(Permission.EXPLOSION_TNT) || loaded.isAllowed(Permission.CHESTS));
        assertTrue(loaded.isRoleAllowed(ClaimRole.MEMBER, Permission.CHESTS));
        assertEquals(List.of(ClaimRole.MEMBER), loaded.getMembers().values().stream().map(ClaimStatueBlockEntity.MemberData::role).toList());

        // A save with the flat permissions but no role profiles takes the visitor profile from them.
        CompoundTag flat = new CompoundTag();
        // The tag has no owner or other keys, so the load must work from Permissions alone.
        CompoundTag permissions = new CompoundTag();
        permissions.putBoolean("chests", true);
        flat.put("Permissions", permissions);
        assertTrue(load(flat).isAllowed(Permission.CHESTS));
    }

    @Test
    void theClaimMapSurvivesASaveAndSkipsBadEntries() {
        TestHost.place(alice, "claim_statue", 0, 0);
        TestHost.place(alice, "claim_statue", 100, 0);
        List<ClaimMapSnapshot> before = List.copyOf(ClaimMapSavedData.get(server).all());
        // Saving and then reloading sends the claim map to disk and back; list equality compares
        // every snapshot and their order.
        server.overworld().getDataStorage().save();
        server.overworld().getDataStorage().reload();
        assertEquals(before, List.copyOf(ClaimMapSavedData.get(server).all()));

        ListTag list = new ListTag();
        // The entry with a bad dimension is skipped. The two overworld entries share one position,
        // so the later one replaces the earlier. The surviving snapshot's claimName is Second,
        // taken from OwnerName because no name is stored.
        for (String[] entry : new String[][] {{"Not A Dimension!", "x"}, {"minecraft:overworld", "First"}, {"minecraft:overworld", "Second"}}) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", entry[0]);
            tag.putLong("Pos", new BlockPos(1, 2, 3).asLong());
            tag.putString("OwnerName", entry[1]);
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("Claims", list);
        List<ClaimMapSnapshot> loaded = List.copyOf(ClaimMapSavedData.load(root, null).all());
        assertEquals(1, loaded.size());
        assertEquals("Second", loaded.get(0).claimName());
    }

    @Test
    void jsonFilesFollowCreationChangeAndDeletion() throws Exception {
        ClaimStatueBlockEntity first = TestHost.place(alice, "claim_statue", 0, 0);
        ClaimStatueBlockEntity second = TestHost.place(alice, "claim_statue", 100, 0);
        String file = "players/" + alice.getUUID() + ".json";
        // Both of one owner's claims sit in one array in players/<uuid>.json, and index.json lists
        // that file without the players/ prefix, which substring(8) strips.
        assertEquals(2, json(file).getAsJsonArray("claims").size());
        assertEquals(file.substring(8), json("index.json").getAsJsonArray("playerFiles").get(0).getAsString());
        first.renameClaim(alice, "Home");
        // Each change rewrites the file at once, so the compact JSON text can be searched right
        // after the call.
        assertTrue(json(file).toString().contains("\"name\":\"Home\""));
        ServerPlayer bob = TestHost.player("Bob", 0, 3, 3);
        first.invitePlayer(alice, bob, ClaimRole.MEMBER);
        first.acceptInvitation(bob);
        first.cycleAccessMode(alice);
        assertTrue(json(file).toString().contains("\"accessMode\":\"members\""));
        assertTrue(json(file).toString().contains("\"name\":\"Bob\",\"role\":\"member\""));

        // After a transfer only the new owner's file holds the claim.
        first.requestOwnershipTransfer(alice, bob);
        // Alice's file keeps only the second claim, whose id joins dimension and coordinates with
        // underscores. Bob's file receives the first claim with Alice listed in it as admin.
        first.acceptOwnershipTransfer(bob);
        String bobFile = "players/" + bob.getUUID() + ".json";
        JsonObject moved = json(bobFile).getAsJsonArray("claims").get(0).getAsJsonObject();
        assertEquals("Bob", moved.get("ownerName").getAsString());
        assertTrue(moved.get("data").toString().contains("\"name\":\"Alice\",\"role\":\"admin\""));
        assertEquals(1, json(file).getAsJsonArray("claims").size());
        assertEquals("minecraft_overworld_100_64_0", json(file).getAsJsonArray("claims").get(0).getAsJsonObject().get("id").getAsString());

        // Once an owner has no claims left, recovery deletes that owner's file, and index.json
        // then lists no files.
        first.requestRecovery(bob);
        server.tickServer(40);
        assertFalse(Files.exists(TestHost.gameDir.resolve("config/evoclaim/worlds/test_world").resolve(bobFile)));
        second.requestRecovery(alice);
        server.tickServer(40);
        assertFalse(Files.exists(TestHost.gameDir.resolve("config/evoclaim/worlds/test_world").resolve(file)));
        assertEquals(0, json("index.json").getAsJsonArray("playerFiles").size());

        ServerPlayer op = TestHost.player("Op", 2, 1000, 1000);
        ClaimStatueBlockEntity admin = TestHost.place(op, "admin_claim_statue", 1000, 1000);
        // Admin claims are written to admin/<id>.json instead of a player file, and recovery
        // deletes that file too.
        Path adminFile = TestHost.gameDir.resolve("config/evoclaim/worlds/test_world/admin/minecraft_overworld_1000_64_1000.json");
        assertTrue(Files.exists(adminFile));
        admin.requestRecovery(op);
        server.tickServer(40);
        assertFalse(Files.exists(adminFile));
    }
}
