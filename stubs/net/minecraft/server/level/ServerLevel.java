// Stand-in for Minecraft's ServerLevel (Minecraft cannot be had here): game time, a seed, a dimension, one
// biome for all its blocks, sea level 63, and chunks; it posts the events the game posts.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private final ResourceKey<Level> dimension;
    private final long seed;
    private final RegistryAccess registries;
    private final Holder<Biome> biome;
    private final ServerChunkCache chunks = new ServerChunkCache(this);
    private long gameTime;

    public ServerLevel(ResourceKey<Level> dimension, long seed, RegistryAccess registries, Holder<Biome> biome) {
        this.dimension = dimension;
        this.seed = seed;
        this.registries = registries;
        this.biome = biome;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getSeed() {
        return seed;
    }

    public long getGameTime() {
        return gameTime;
    }

    public int getSeaLevel() {
        return 63;
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public ServerChunkCache getChunkSource() {
        return chunks;
    }

    /** The chunk; with {@code load} false, null when it is not loaded. */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return load ? chunks.load(x, z) : chunks.getChunkNow(x, z);
    }

    /** The chunk holding a block, loaded if need be. */
    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        return chunks.load(chunk.x, chunk.z);
    }

    public BlockState getBlockState(BlockPos pos) {
        return getChunkAt(pos).getBlockState(pos);
    }

    /** Sets a block; flag 1 notifies neighbours, posting {@link BlockEvent.NeighborNotifyEvent}. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (getChunkAt(pos).setBlockState(pos, state) == state) {
            return false;
        }
        if ((flags & 1) != 0) {
            NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, state));
        }
        return true;
    }

    /** One game tick: time advances, then {@link LevelTickEvent.Post} is posted. */
    public void tick() {
        gameTime++;
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** Unloads every chunk, then the level itself, posting {@link LevelEvent.Unload}. */
    public void unload() {
        for (long key : chunks.loadedChunks()) {
            ChunkPos chunk = new ChunkPos(key);
            chunks.unload(chunk.x, chunk.z);
        }
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(this));
    }
}
