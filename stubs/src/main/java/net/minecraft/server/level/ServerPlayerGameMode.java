// Stand-in for Minecraft's ServerPlayerGameMode: the player's actions on the world, each posting the game's NeoForge event.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Breaks the block unless BreakEvent is cancelled. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        return level.removeBlock(pos, false);
    }

    /**
     * A right click on a block with the selected stack: RightClickBlock, then the block's own use (skipped while
     * sneaking with an item), then the item's useOn.
     */
    public InteractionResult useItemOn(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        ItemStack stack = player.getMainHandItem();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        if (!(player.isShiftKeyDown() && !stack.isEmpty())) {
            InteractionResult result = level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos));
            if (result.consumesAction()) {
                return result;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(level, player, stack, pos));
    }

    /** A right click in the air with the selected stack. */
    public InteractionResult useItem() {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    public InteractionResult interact(Entity target) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, target));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.SUCCESS;
    }

    /** An attack: AttackEntityEvent, then the hurt of a living target. */
    public boolean attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) {
            return false;
        }
        return !(target instanceof LivingEntity living) || living.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, player, player), 1.0F);
    }
}
