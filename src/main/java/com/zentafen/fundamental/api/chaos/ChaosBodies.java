package com.zentafen.fundamental.api.chaos;

import java.util.Optional;

/**
 * The slot where a {@link ChaosBody} is registered.
 *
 * <p>A mod that gives players a body to carry chaos implements {@link ChaosBody} and registers it
 * here, once. When nothing is registered, stray chaos lands on the chunk.
 *
 * <p>At most one body may be registered; registering a second throws.
 *
 * @see ChaosBody
 * @see Chaos#emit
 */
public final class ChaosBodies {
    /**
     * Static and set once, so it is shared by every level on the server.
     */
    private static ChaosBody body;

    private ChaosBodies() {
    }

    /**
     * Registers the chaos body.
     *
     * @throws IllegalStateException if a body is already registered
     */
    public static void register(ChaosBody chaosBody) {
        // Only one body is allowed; a second registration throws instead of replacing the first.
        if (body != null) {
            throw new IllegalStateException("A ChaosBody is already registered");
        }
        body = chaosBody;
    }

    /** The registered chaos body, if any. */
    public static Optional<ChaosBody> get() {
        return Optional.ofNullable(body);
    }
}
