package fr.lorrilor.evoclaim;

import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The host's part for tests: the mod is loaded once per JVM as NeoForge loads it on the physical
 * client (so the client side registers too), with BlueMap, JourneyMap and EvoMiniGames declared
 * present. Each test starts its own server in its own game folder.
 */
public final class TestHost {
    static {
        ModLoader.load(Dist.CLIENT, "bluemap", "journeymap", "evominigames");
    }

    /** A plain block, unregistered like a block of another mod without an id. */
    public static final Block STONE = new Block(BlockBehaviour.Properties.of());
    public static MinecraftServer server;
    public static Path gameDir;

    private TestHost() {}

    /** A new server in a new game folder; the previous one is stopped. */
    public static MinecraftServer start() {
        try {
            gameDir = Files.createTempDirectory("evoclaim-test");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return restart();
    }

    /** A new server in the same game folder, as after a restart. */
    public static MinecraftServer restart() {
        if (server != null) {
            server.stop();
        }
        FMLPaths.loadAbsolutePaths(gameDir);
        server = new MinecraftServer("Test World");
        return server;
    }

    public static ServerPlayer player(String name, int permissionLevel, int x, int z) {
        return server.connect(name, permissionLevel, x + 0.5D, 64.0D, z + 0.5D);
    }

    public static Item item(String name) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("evoclaim", name));
    }

    public static Block block(String name) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("evoclaim", name));
    }

    /** The player holds the stack and right-clicks the (air) position with it. */
    public static void use(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.getInventory().setItem(player.getInventory().selected, stack);
        player.gameMode.useItemOn(pos);
    }

    /** Places a statue item ("claim_statue" or "admin_claim_statue") at (x, 64, z); the statue, or null when it was refused. */
    public static ClaimStatueBlockEntity place(ServerPlayer player, String statueItem, int x, int z) {
        BlockPos pos = new BlockPos(x, 64, z);
        use(player, new ItemStack(item(statueItem)), pos);
        return server.overworld().getBlockEntity(pos) instanceof ClaimStatueBlockEntity statue ? statue : null;
    }

    public static BlockPos setBlock(int x, int z, Block block) {
        BlockPos pos = new BlockPos(x, 64, z);
        server.overworld().setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    public static List<String> messages(ServerPlayer player) {
        return player.getMessages().stream().map(Component::getString).toList();
    }

    /** A message key rendered as players read it. */
    public static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    public static String lastMessage(ServerPlayer player) {
        List<String> messages = messages(player);
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    /** Opens the statue's menu as a right click does and plays the client as that player. */
    public static void openStatue(ServerPlayer player, ClaimStatueBlockEntity statue) {
        player.getInventory().setItem(player.getInventory().selected, ItemStack.EMPTY);
        player.gameMode.useItemOn(statue.getBlockPos());
        Minecraft.getInstance().join(player);
    }
}
