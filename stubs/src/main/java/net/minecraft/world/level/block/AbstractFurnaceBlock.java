// Stand-in for Minecraft's AbstractFurnaceBlock: only its type matters to the mod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AbstractFurnaceBlock extends Block {
    public AbstractFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
