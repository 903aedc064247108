// Stand-in for Minecraft's Direction (Minecraft cannot be had here): the six faces a sided capability is
// asked through.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
