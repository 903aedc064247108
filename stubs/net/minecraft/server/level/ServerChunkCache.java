// Stand-in for Minecraft's ServerChunkCache (Minecraft cannot be had here): the level's chunks, made empty
// when first loaded and kept, with their attachments, when unloaded.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Long2ObjectOpenHashMap<LevelChunk> loaded = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<LevelChunk> unloaded = new Long2ObjectOpenHashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded; never loads one. */
    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(ChunkPos.asLong(x, z));
    }

    /** Loads the chunk, posting {@link ChunkEvent.Load}, when it is not loaded yet. */
    public LevelChunk load(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = loaded.get(key);
        if (chunk == null) {
            chunk = unloaded.remove(key);
            if (chunk == null) {
                chunk = new LevelChunk(new ChunkPos(x, z));
            }
            loaded.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk));
        }
        return chunk;
    }

    /** Unloads the chunk, posting {@link ChunkEvent.Unload}; it comes back as it was when loaded again. */
    public void unload(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = loaded.remove(key);
        if (chunk != null) {
            unloaded.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(level, chunk));
        }
    }

    long[] loadedChunks() {
        return loaded.keySet().toLongArray();
    }
}
