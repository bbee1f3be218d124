/*
 * Item that lets an operator inspect or remove a claim by using it on a block. A plain use prints
 * the claim's name, owner, type, size and statue position to chat. A sneaking use deletes the
 * claim's stored data and then breaks its statue. The target is the statue block entity when the
 * statue itself is clicked, and otherwise whatever ClaimManager.find returns for the clicked
 * position.
 */
package fr.lorrilor.evoclaim.world.item;

import fr.lorrilor.evoclaim.claim.ClaimManager;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class AdminClaimWandItem extends Item {
    public AdminClaimWandItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            // The client side returns SUCCESS without doing anything; lookup and changes run only
            // on the server.
            return InteractionResult.SUCCESS;
        }

        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        // Permission level 4 is the highest operator level; anyone below it gets a red action-bar
        // refusal and the use fails.
        if (!player.hasPermissions(4)) {
            player.displayClientMessage(Component.translatable("message.evoclaim.admin_wand.denied").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        BlockPos clickedPos = context.getClickedPos();
        ClaimStatueBlockEntity claim = null;
        // The statue itself is checked first, before looking up which claim covers the clicked
        // position.
        if (level.getBlockEntity(clickedPos) instanceof ClaimStatueBlockEntity directClaim) {
            claim = directClaim;
        }
        if (claim == null) {
            claim = ClaimManager.find(level, clickedPos);
        }

        if (claim == null) {
            player.displayClientMessage(Component.translatable("message.evoclaim.admin_wand.no_claim").withStyle(ChatFormatting.YELLOW), true);
            return InteractionResult.CONSUME;
        }

        if (!player.isShiftKeyDown()) {
            player.sendSystemMessage(Component.translatable("message.evoclaim.admin_wand.info.title", claim.getClaimName()).withStyle(ChatFormatting.LIGHT_PURPLE));
            // Admin claims show a fixed server label instead of an owner name.
            player.sendSystemMessage(Component.translatable("message.evoclaim.admin_wand.info.owner", claim.isAdminClaim() ? "Serveur" : claim.getOwnerName()));
            player.sendSystemMessage(Component.translatable("message.evoclaim.admin_wand.info.type", Component.translatable(claim.isAdminClaim() ? "message.evoclaim.admin_wand.type.admin" : "message.evoclaim.admin_wand.type.player")));
            player.sendSystemMessage(Component.translatable("message.evoclaim.admin_wand.info.size", claim.getClaimSize()));
            player.sendSystemMessage(Component.translatable("message.evoclaim.admin_wand.info.position", claim.getBlockPos().getX(), claim.getBlockPos().getY(), claim.getBlockPos().getZ()));
            player.sendSystemMessage(Component.translatable("message.evoclaim.admin_wand.remove_hint").withStyle(ChatFormatting.GRAY));
            return InteractionResult.CONSUME;
        }

        // The position and name are captured before removal, because both are used after the
        // persistent data is deleted and the statue block is gone.
        BlockPos statuePos = claim.getBlockPos().immutable();
        String claimName = claim.getClaimName();
        ClaimManager.deletePersistent(level, statuePos);
        level.removeBlock(statuePos, false);
        player.sendSystemMessage(Component.translatable("message.evoclaim.admin_wand.removed", claimName).withStyle(ChatFormatting.GREEN));
        return InteractionResult.CONSUME;
    }
}
