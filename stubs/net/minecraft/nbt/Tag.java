// Stand-in for Minecraft's NBT Tag (Minecraft cannot be had here).
package net.minecraft.nbt;

public interface Tag {
}
