package com.zentafen.fundamental.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Where a bit of magic came from.
 *
 * @param kind   how the magic originated
 * @param owner  the player responsible, if any
 * @param origin where the magic started
 */
public record MagicSource(Kind kind, @Nullable UUID owner, BlockPos origin) {
    /**
     * Marks the accessor nullable to match the component: owner is null when no player is
     * responsible.
     */
    @Nullable
    public UUID owner() {
        return owner;
    }

    /** How a bit of magic originated. */
    public enum Kind {
        BODY,
        APPARATUS,
        WORLD
    }
}
