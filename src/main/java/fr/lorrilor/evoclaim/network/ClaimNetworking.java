/*
 * Wires up the claim network channel and pushes the server's claim map to clients. One payload
 * goes server to client: sendTo and broadcast copy every snapshot from ClaimMapSavedData into a
 * ClaimMapSyncPayload, and the client handler hands it to ClientClaimMapState. Two payloads go
 * client to server: member actions and claim renames. register must run during the
 * payload-registration event, and onPlayerLogin gives each joining player the full list.
 */
package fr.lorrilor.evoclaim.network;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSavedData;
import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;
import fr.lorrilor.evoclaim.menu.ClaimStatueMenu;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClaimNetworking {

    private ClaimNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // All three payloads are registered under this one version string.
        final PayloadRegistrar registrar = event.registrar("2");

        // The client replaces its whole local claim list with each payload and does no checks.
        registrar.playToClient(
                ClaimMapSyncPayload.TYPE,
                ClaimMapSyncPayload.STREAM_CODEC,
                (payload, context) -> ClientClaimMapState.accept(payload));

        registrar.playToServer(
                MemberActionPayload.TYPE,
                MemberActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    final AbstractContainerMenu menu = player.containerMenu;
                    // The request is honoured only while the sender still has a claim statue menu
                    // open whose container id equals the payload's, so a packet from a closed or
                    // different menu is dropped.
                    if (!(menu instanceof ClaimStatueMenu claimMenu)
                            || claimMenu.containerId != payload.containerId()
                            || !claimMenu.stillValid(player)) {
                        return;
                    }
                    final var statue = claimMenu.getStatue(player);
                    // There must be a statue the player may manage, and the target can never be
                    // its owner, so the owner cannot be cycled, removed or banned.
                    if (statue == null || !statue.canManageMembers(player)
                            || payload.target().equals(statue.getOwnerUuid())) {
                        return;
                    }
                    // The target must already be a member; its stored name is reused for the ban
                    // entry.
                    final var member = statue.getMembers().get(payload.target());
                    if (member == null) {
                        return;
                    }
                    // Codes 0, 1 and 2 map to cycle role, remove and ban; any other value does
                    // nothing.
                    switch (payload.action()) {
                        case 0 -> statue.cycleMemberRole(player, payload.target());
                        case 1 -> statue.removeMember(player, payload.target());
                        case 2 -> statue.banMember(player, payload.target(), member.name());
                        default -> {}
                    }
                }));

        registrar.playToServer(
                RenameClaimPayload.TYPE,
                RenameClaimPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The name is applied only when the given position in the sender's own level
                    // holds a claim statue block entity; otherwise the packet is ignored.
                    if (context.player() instanceof ServerPlayer player
                            && player.serverLevel().getBlockEntity(payload.statuePos()) instanceof ClaimStatueBlockEntity statue) {
                        statue.renameClaim(player, payload.name());
                    }
                }));
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sendTo(player);
        }
    }

    /**
     * Does nothing when the player has no server; otherwise sends a copy of the list taken at send
     * time.
     */
    public static void sendTo(ServerPlayer player) {
        final MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        final List<ClaimMapSnapshot> claims = List.copyOf(ClaimMapSavedData.get(server).all());
        PacketDistributor.sendToPlayer(player, new ClaimMapSyncPayload(claims));
    }

    public static void broadcast(MinecraftServer server) {
        // With nobody online, it skips copying the saved data.
        if (server.getPlayerList().getPlayerCount() == 0) {
            return;
        }
        final List<ClaimMapSnapshot> claims = List.copyOf(ClaimMapSavedData.get(server).all());
        PacketDistributor.sendToAllPlayers(new ClaimMapSyncPayload(claims));
    }
}
