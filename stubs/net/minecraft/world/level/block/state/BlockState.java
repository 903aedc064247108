// Stand-in for Minecraft's BlockState (Minecraft cannot be had here): a block's one state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean is(TagKey<Block> tag) {
        return getBlockHolder().is(tag);
    }

    public Holder<Block> getBlockHolder() {
        return block.builtInRegistryHolder();
    }
}
