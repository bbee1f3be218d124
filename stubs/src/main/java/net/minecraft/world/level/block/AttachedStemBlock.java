// Stand-in for Minecraft's AttachedStemBlock: only its type matters to the mod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AttachedStemBlock extends Block {
    public AttachedStemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
