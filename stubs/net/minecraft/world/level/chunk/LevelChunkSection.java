// Stand-in for Minecraft's LevelChunkSection (Minecraft cannot be had here): 16x16x16 block states, with
// no array until a block is set, and a palette of the states ever set in it.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;
    private final Set<BlockState> palette = Collections.newSetFromMap(new IdentityHashMap<>());
    private int nonAir;

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    /** Whether any state in the palette matches; a match may no longer stand in the section. */
    public boolean maybeHas(Predicate<BlockState> test) {
        return palette.stream().anyMatch(test);
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states == null ? null : states[index(x, y, z)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets a state from section-local coordinates, returning the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        if (states == null) {
            states = new BlockState[4096];
        }
        states[index(x, y, z)] = state;
        palette.add(state);
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }
}
