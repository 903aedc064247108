package com.zentafen.fundamental.api.transfer;

/**
 * Receipt: requested == moved + rejected + lost.
 */
public record Transfer(float requested, float moved, float rejected, float lost, float chaosMade) {
}
