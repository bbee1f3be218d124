package fr.lorrilor.evoclaim.example;

import fr.lorrilor.evoclaim.api.EvoClaimApi;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Does the host's part, and no more: loads the mod as NeoForge does on a dedicated server, starts
 * a server with an overworld, connects Alice, lets her place a claim statue, ticks the server and
 * prints what she was told and the claim that now exists.
 */
public final class PlaceStatueExample {
    private PlaceStatueExample() {}

    public static void main(String[] args) throws Exception {
        FMLPaths.loadAbsolutePaths(Files.createTempDirectory("evoclaim-example"));
        ModLoader.load(Dist.DEDICATED_SERVER);

        MinecraftServer server = new MinecraftServer("Example World");
        ServerPlayer alice = server.connect("Alice", 0, 0.5D, 64.0D, 0.5D);
        alice.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("evoclaim", "claim_statue"))));
        BlockPos statuePos = new BlockPos(0, 64, 0);
        alice.gameMode.useItemOn(statuePos);
        server.tickServer(20);

        for (Component message : alice.getMessages()) {
            System.out.println("Alice was told: " + message.getString());
        }
        ClaimStatueBlockEntity claim = EvoClaimApi.findClaim(server.overworld(), statuePos);
        System.out.println(claim == null ? "No claim exists." : "Claim \"" + claim.getClaimName() + "\" owned by " + claim.getOwnerName()
                + ", tier " + claim.getTier().displayName().getString() + ", " + claim.getClaimSize() + "x" + claim.getClaimSize()
                + ", X " + claim.getMinX() + ".." + claim.getMaxX() + ", Z " + claim.getMinZ() + ".." + claim.getMaxZ());
        server.stop();
    }
}
