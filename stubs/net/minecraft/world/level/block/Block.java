// Stand-in for Minecraft's Block (Minecraft cannot be had here): a registered block with one state.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);
    /** Set when {@link Blocks} registers the block. */
    Holder<Block> holder;

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Holder<Block> builtInRegistryHolder() {
        return holder;
    }
}
