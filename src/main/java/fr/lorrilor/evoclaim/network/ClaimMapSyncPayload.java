package fr.lorrilor.evoclaim.network;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server→client copy of every persistent claim snapshot, sent at login and after each claim
 * change.
 *
 * @param claims the full claim list, replacing whatever the client held
 */
public record ClaimMapSyncPayload(List<ClaimMapSnapshot> claims) implements CustomPacketPayload {

    public static final Type<ClaimMapSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("evoclaim", "claim_map_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimMapSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // The count comes first, then each snapshot's fields in record order; the decode
                // line below must read them back in that same order.
                buffer.writeVarInt(payload.claims().size());
                for (ClaimMapSnapshot claim : payload.claims()) {
                    buffer.writeResourceLocation(claim.dimension());
                    buffer.writeBlockPos(claim.statuePos());
                    buffer.writeInt(claim.minX());
                    buffer.writeInt(claim.minZ());
                    buffer.writeInt(claim.maxX());
                    buffer.writeInt(claim.maxZ());
                    buffer.writeVarInt(claim.size());
                    buffer.writeBoolean(claim.admin());
                    buffer.writeUtf(claim.claimName());
                }
            },
            buffer -> {
                int count = buffer.readVarInt();
                List<ClaimMapSnapshot> claims = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    claims.add(new ClaimMapSnapshot(buffer.readResourceLocation(), buffer.readBlockPos(),
                            buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt(),
                            buffer.readVarInt(), buffer.readBoolean(), buffer.readUtf()));
                }
                return new ClaimMapSyncPayload(List.copyOf(claims));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
