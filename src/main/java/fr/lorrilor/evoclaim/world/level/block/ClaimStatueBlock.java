/*
 * Turns a placed statue into a land claim stored on its block entity. On placement, a player
 * statue becomes the placer's claim unless it overlaps an existing one, in which case it is
 * removed and its item refunded. An administrator statue needs permission level 2 and replaces any
 * saved claim at that position. Using the block without an item either requests an upgrade
 * (sneaking, player claims only) or opens the statue's menu on the server. A ticker runs the block
 * entity's per-tick logic.
 */
package fr.lorrilor.evoclaim.world.level.block;

import com.mojang.serialization.MapCodec;

import fr.lorrilor.evoclaim.claim.ClaimManager;
import fr.lorrilor.evoclaim.permission.EvoClaimBypassManager;
import fr.lorrilor.evoclaim.registry.ModBlockEntities;
import fr.lorrilor.evoclaim.registry.ModBlocks;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class ClaimStatueBlock extends BaseEntityBlock {
    public static final MapCodec<ClaimStatueBlock> CODEC = simpleCodec(ClaimStatueBlock::new);
    /**
     * Fixed for each block instance: the public constructor, which the codec uses, always passes
     * false, so only the protected constructor can create an administrator statue.
     */
    private final boolean administratorStatue;

    public ClaimStatueBlock(BlockBehaviour.Properties properties) {
        this(properties, false);
    }

    protected ClaimStatueBlock(BlockBehaviour.Properties properties, boolean administratorStatue) {
        super(properties);
        this.administratorStatue = administratorStatue;
    }

    protected boolean isAdministratorStatue() {
        return this.administratorStatue;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // On the client, for a non-player placer, or with no statue entity, the method returns
        // early, so the block stays placed with no owner and no message.
        if (level.isClientSide()
                || !(placer instanceof Player player)
                || !(level.getBlockEntity(pos) instanceof ClaimStatueBlockEntity statue)) {
            return;
        }
        boolean admin = this.isAdministratorStatue();
        // The flag is copied onto the entity before the permission check, so a rejected admin
        // statue is already marked when it is removed.
        statue.setAdministratorClaim(admin);
        if (admin) {
            // Permission level 2 is the only test here; the bypass accepted in useWithoutItem does
            // not let a player place an admin statue.
            if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.hasPermissions(2)) {
                // Not allowed: remove the statue and give the item back
                level.removeBlock(pos, false);
                ItemStack refund = new ItemStack(ModBlocks.ADMIN_CLAIM_STATUE_ITEM.get());
                // The refund goes into the inventory if there is room, otherwise it is dropped at
                // the player; this pattern is repeated for the overlap case below.
                if (!player.getInventory().add(refund)) {
                    player.drop(refund, false);
                }
                player.displayClientMessage(Component.translatable("message.evoclaim.admin_only").withStyle(ChatFormatting.RED), false);
                return;
            }
            // Any saved claim at this position is deleted first so the admin claim starts fresh.
            if (level instanceof ServerLevel serverLevel) {
                ClaimManager.deletePersistent(serverLevel, pos);
            }
            statue.initializeAdminClaim();
        } else if (ClaimManager.overlaps(level, pos, statue.getClaimSize(), pos, false)) {
            level.removeBlock(pos, false);
            ItemStack refund = new ItemStack(ModBlocks.CLAIM_STATUE_ITEM.get());
            if (!player.getInventory().add(refund)) {
                player.drop(refund, false);
            }
            player.displayClientMessage(Component.translatable("message.evoclaim.claim_overlap").withStyle(ChatFormatting.RED), false);
            return;
        } else {
            // Only player claims get an owner; admin claims are set up without one.
            statue.setOwner(player.getUUID(), player.getGameProfile().getName());
        }
        statue.playInitialRise();
        // The claim size is passed twice, filling both size arguments of the message.
        player.displayClientMessage(Component.translatable("message.evoclaim.created", statue.getClaimSize(), statue.getClaimSize())
                .withStyle(ChatFormatting.GREEN), false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.getBlockEntity(pos) instanceof ClaimStatueBlockEntity statue) {
            // Sneaking asks for an upgrade on the server only, while both sides report success;
            // admin claims skip this and go to the checks below.
            if (player.isShiftKeyDown() && !statue.isAdminClaim()) {
                if (!level.isClientSide) {
                    statue.requestUpgrade(player);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // Players without level 2 and without a bypass are refused on an admin claim, with the
            // message shown on the action bar.
            if (statue.isAdminClaim()
                    && player instanceof ServerPlayer serverPlayer
                    && (!serverPlayer.hasPermissions(2) && !EvoClaimBypassManager.hasBypass(serverPlayer))) {
                player.displayClientMessage(Component.translatable("message.evoclaim.admin_only").withStyle(ChatFormatting.RED), true);
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide && player instanceof ServerPlayer openingPlayer) {
                // The position is written into the buffer so the client-side menu can find this
                // statue.
                openingPlayer.openMenu(statue, buffer -> buffer.writeBlockPos(pos));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The admin flag is given to the entity when it is created, so it is set even before
        // setPlacedBy runs.
        return new ClaimStatueBlockEntity(pos, state, this.administratorStatue);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns a ticker only when the requested type is the claim statue type, and
        // null otherwise.
        return createTickerHelper(type, ModBlockEntities.CLAIM_STATUE.get(),
                (tickLevel, tickPos, tickState, tickEntity) -> ClaimStatueBlockEntity.tick(tickLevel, tickPos, tickState, tickEntity));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Animated entity-block rendering means the block entity's renderer draws the statue
        // instead of a baked block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
