/*
 * Publishes the sided block capability through which blocks expose an EssenceStore to other code.
 */
package com.zentafen.fundamental.api.transfer;

import com.zentafen.fundamental.FundamentalMagic;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/**
 * The block-store capability, sided.
 */
public final class EssenceStores {
    /**
     * Queries key it by a nullable Direction, so a lookup may name no side.
     */
    public static final BlockCapability<EssenceStore, @Nullable Direction> BLOCK = BlockCapability.createSided(
            FundamentalMagic.id("essence_store"), EssenceStore.class);

    private EssenceStores() {
    }
}
