/*
 * Client-to-server request to rename the claim of the statue at a block position. The codec writes
 * the position and then the name as a UTF string capped at 64 characters.
 */
package fr.lorrilor.evoclaim.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RenameClaimPayload(BlockPos statuePos, String name) implements CustomPacketPayload {

    public static final Type<RenameClaimPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("evoclaim", "rename_claim"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RenameClaimPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBlockPos(payload.statuePos());
                // Both sides use the same limit of 64, so a longer name fails when encoded and is
                // rejected when decoded.
                buffer.writeUtf(payload.name(), 64);
            },
            buffer -> new RenameClaimPayload(buffer.readBlockPos(), buffer.readUtf(64)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
