package fr.lorrilor.evoclaim.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client→server request to act on a member entry from the management panel.
 *
 * @param containerId menu container id, used to validate against the open menu
 * @param target      member UUID to act on
 * @param action      0 cycles the role, 1 removes the member, 2 bans the member
 */
public record MemberActionPayload(int containerId, UUID target, int action) implements CustomPacketPayload {

    public static final Type<MemberActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("evoclaim", "member_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MemberActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The write order must match the read order on the decode line: container id,
                // target, action.
                buf.writeVarInt(payload.containerId());
                buf.writeUUID(payload.target());
                // Only 0, 1 and 2 are acted on by the server handler.
                buf.writeVarInt(payload.action());
            },
            buf -> new MemberActionPayload(buf.readVarInt(), buf.readUUID(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
