package com.zentafen.fundamental.api.chaos;

import net.minecraft.world.entity.player.Player;

/**
 * Something that can carry stray chaos for a player.
 *
 * <p>When a spell's leftover chaos can be attributed to a caster, {@link Chaos#emit} hands part of it
 * to the registered body. With no body registered, stray chaos goes straight to the chunk.
 *
 * @see Chaos#emit
 * @see ChaosBodies
 */
public interface ChaosBody {
    /** How much chaos this player's body is carrying. */
    float chaos(Player player);

    /**
     * Adds stray chaos to the player's body.
     *
     * @return how much was absorbed - the caller puts the rest on the chunk
     */
    float add(Player player, float amount);
}
