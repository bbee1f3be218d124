// Stand-in for Minecraft's NetherWartBlock: only its type matters to the mod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class NetherWartBlock extends Block {
    public NetherWartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
