package com.zentafen.fundamental.api.transfer;

/**
 * Neutral essence storage inside a block.
 */
public interface EssenceStore {
    /**
     * Current essence held, read without changing anything.
     */
    float stored();

    float capacity();

    /** @return the amount actually accepted. */
    float insert(float amount, boolean simulate);

    /** @return the amount actually removed. */
    float extract(float amount, boolean simulate);
}
