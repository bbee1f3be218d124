// Stand-in for Minecraft's ServerLevel: a server dimension that ticks its block entities and sends particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Ticks only the game clock and block entities, and records particles in a list instead of sending
 * them to players.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<SentParticle> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        // Only records viewer, type and position and always returns true; Minecraft sends a packet
        // and returns false when the player is too far away.
        sentParticles.add(new SentParticle(player, type, x, y, z));
        return true;
    }

    public List<SentParticle> getSentParticles() {
        return sentParticles;
    }

    /** One game tick: the clock moves and every block entity with a ticker ticks. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        advanceClock(gameTime);
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!blockEntity.isRemoved() && blockEntity.getBlockState().getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, blockEntity.getBlockState(), (BlockEntityType) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
                }
            }
        }
    }

    public void unloadBlockEntities() {
        blockEntities.values().forEach(BlockEntity::setRemoved);
    }

    public record SentParticle(ServerPlayer viewer, ParticleOptions type, double x, double y, double z) {
    }
}
