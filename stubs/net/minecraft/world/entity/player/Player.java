// Stand-in for Minecraft's Player (Minecraft cannot be had here): a player with no body in a world.
package net.minecraft.world.entity.player;

public class Player {
    /** The stand-in has no entity list for the player to leave. */
    public void discard() {
    }
}
