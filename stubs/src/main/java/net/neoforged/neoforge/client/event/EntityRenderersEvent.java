// Stand-in for NeoForge's EntityRenderersEvent: the mod-bus event where block entity renderers are registered.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class EntityRenderersEvent {
    private EntityRenderersEvent() {
    }

    public static class RegisterRenderers extends Event implements IModBusEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        /**
         * Host side: the provider registered for this type, or null.
         */
        public BlockEntityRendererProvider<?> getBlockEntityRenderer(BlockEntityType<?> type) {
            return blockEntityRenderers.get(type);
        }
    }
}
