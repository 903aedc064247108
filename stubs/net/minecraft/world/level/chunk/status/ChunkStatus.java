// Stand-in for Minecraft's ChunkStatus (Minecraft cannot be had here): the stand-in's chunks are made whole.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    FULL
}
