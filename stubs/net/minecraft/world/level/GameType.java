// Stand-in for Minecraft's GameType (Minecraft cannot be had here).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL
}
