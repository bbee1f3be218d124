/*
 * Registers the /evoclaim command tree: ownership transfer request and accept, recovery,
 * invitation accept and decline, plus operator-only bypass management and cleanup. Each player
 * subcommand resolves a loaded block position, reads the block entity in the sender's level and
 * delegates to a ClaimStatueBlockEntity method. The command returns 1 when that method returns
 * true and 0 otherwise, including when no statue stands there. Bypass on and off update both
 * EvoClaimBypassManager and an entity tag on the target player.
 */
package fr.lorrilor.evoclaim.command;

import fr.lorrilor.evoclaim.claim.ClaimManager;
import fr.lorrilor.evoclaim.permission.EvoClaimBypassManager;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class EvoClaimCommands {
    private EvoClaimCommands() {}

    public static void register(RegisterCommandsEvent event) {
        // Every branch hangs off this root literal; only the bypass and cleanup branches carry
        // permission checks.
        event.getDispatcher().register(Commands.literal("evoclaim")
                .then(Commands.literal("transfer")
                        .then(Commands.literal("request")
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .then(Commands.argument("joueur", EntityArgument.player())
                                                .executes(ctx -> {
                                                    // getPlayerOrException fails the command for
                                                    // non-player sources such as the console, so only
                                                    // players can send a request.
                                                    ServerPlayer requester = ctx.getSource().getPlayerOrException();
                                                    // getLoadedBlockPos raises a command error unless
                                                    // the position is loaded and inside the world
                                                    // bounds, so the lookup below never touches an
                                                    // unloaded chunk.
                                                    BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                                    // player() resolves exactly one online player or
                                                    // fails; the command does not compare target and
                                                    // requester, leaving any such rule to
                                                    // requestOwnershipTransfer.
                                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "joueur");
                                                    BlockEntity be = requester.level().getBlockEntity(pos);
                                                    // The pattern match fails on a missing or different
                                                    // block entity and short-circuits to 0 without
                                                    // calling the statue.
                                                    return be instanceof ClaimStatueBlockEntity statue
                                                            && statue.requestOwnershipTransfer(requester, target) ? 1 : 0;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("accept")
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(ctx -> {
                                            // The sender is the accepting player;
                                            // acceptOwnershipTransfer receives only them and the
                                            // statue at pos.
                                            ServerPlayer target = ctx.getSource().getPlayerOrException();
                                            BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                            BlockEntity be = target.level().getBlockEntity(pos);
                                            return be instanceof ClaimStatueBlockEntity statue
                                                    && statue.acceptOwnershipTransfer(target) ? 1 : 0;
                                        })
                                )
                        )
                )
                .then(Commands.literal("recover")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> {
                                    // Recovery takes no target player; requestRecovery alone
                                    // decides whether the sender may reclaim this statue.
                                    ServerPlayer requester = ctx.getSource().getPlayerOrException();
                                    BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                    BlockEntity be = requester.level().getBlockEntity(pos);
                                    return be instanceof ClaimStatueBlockEntity statue
                                            && statue.requestRecovery(requester) ? 1 : 0;
                                })
                        )
                )
                .then(Commands.literal("accept")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> {
                                    // Reached by /evoclaim accept <pos>, which answers an
                                    // invitation; it does not clash with /evoclaim transfer accept
                                    // <pos> because the two accept literals have different
                                    // parents.
                                    ServerPlayer target = ctx.getSource().getPlayerOrException();
                                    BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                    BlockEntity be = target.level().getBlockEntity(pos);
                                    return be instanceof ClaimStatueBlockEntity statue
                                            && statue.acceptInvitation(target) ? 1 : 0;
                                })
                        )
                )
                .then(Commands.literal("decline")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> {
                                    // Same lookup as accept, but declineInvitation is called
                                    // instead.
                                    ServerPlayer target = ctx.getSource().getPlayerOrException();
                                    BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                    BlockEntity be = target.level().getBlockEntity(pos);
                                    return be instanceof ClaimStatueBlockEntity statue
                                            && statue.declineInvitation(target) ? 1 : 0;
                                })
                        )
                )
                .then(Commands.literal("bypass")
                        .requires(src -> src.hasPermission(4))
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    // entries() yields UUID and name pairs, as its forEach shows;
                                    // the command returns how many were listed, 0 when none.
                                    var entries = EvoClaimBypassManager.entries();
                                    if (entries.isEmpty()) {
                                        // Passing false to sendSuccess keeps these read-only
                                        // replies from being broadcast to other operators.
                                        ctx.getSource().sendSuccess(() -> Component.literal("EvoClaim: aucun joueur n'a le bypass."), false);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.literal("EvoClaim bypass (" + entries.size() + "):").withStyle(ChatFormatting.GOLD), false);
                                        entries.forEach((uuid, name) -> ctx.getSource().sendSuccess(() -> Component.literal("- " + name + " (" + uuid + ")").withStyle(ChatFormatting.YELLOW), false));
                                    }
                                    return entries.size();
                                })
                        )
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .then(Commands.literal("on").executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "joueur");
                                    // The name is stored with the UUID because list prints it from
                                    // the manager's entries.
                                    EvoClaimBypassManager.setBypass(target.getUUID(), target.getGameProfile().getName(), true);
                                    // The tag carries the same flag on the entity, so it can be
                                    // matched with a selector such as @a[tag=evoclaim_bypass].
                                    target.addTag("evoclaim_bypass");
                                    // Passing true broadcasts this change to other operators,
                                    // unlike the list and status replies.
                                    ctx.getSource().sendSuccess(() -> Component.literal("Bypass EvoClaim active pour " + target.getGameProfile().getName() + ".").withStyle(ChatFormatting.GREEN), true);
                                    target.sendSystemMessage(Component.literal("Le bypass EvoClaim vous a ete accorde.").withStyle(ChatFormatting.GREEN));
                                    return 1;
                                }))
                                .then(Commands.literal("off").executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "joueur");
                                    // For a player who never had the bypass this still calls the
                                    // manager and removes an absent tag, and still reports
                                    // success.
                                    EvoClaimBypassManager.setBypass(target.getUUID(), target.getGameProfile().getName(), false);
                                    target.removeTag("evoclaim_bypass");
                                    ctx.getSource().sendSuccess(() -> Component.literal("Bypass EvoClaim retire pour " + target.getGameProfile().getName() + ".").withStyle(ChatFormatting.YELLOW), true);
                                    target.sendSystemMessage(Component.literal("Votre bypass EvoClaim a ete retire.").withStyle(ChatFormatting.YELLOW));
                                    return 1;
                                }))
                                .then(Commands.literal("status").executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "joueur");
                                    // Status reads only the manager, not the tag, and returns 1
                                    // for ON and 0 for OFF, so execute store can capture it.
                                    boolean enabled = EvoClaimBypassManager.hasBypass(target.getUUID());
                                    ctx.getSource().sendSuccess(() -> Component.literal("Bypass EvoClaim de " + target.getGameProfile().getName() + ": " + (enabled ? "ON" : "OFF")).withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                                    return enabled ? 1 : 0;
                                }))
                        )
                )
                .then(Commands.literal("cleanup")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Cleanup needs permission level 2, lower than the level 4 for bypass;
                            // the count returned by ClaimManager.cleanup becomes both the command
                            // result and the number in the broadcast message.
                            int removed = ClaimManager.cleanup(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("EvoClaim: " + removed + " claim(s) fantome(s) supprime(s)."), true);
                            return removed;
                        })
                )
        );
    }
}
