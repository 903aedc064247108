// Stand-in for DataFixerUpper's JsonOps (the host's libraries cannot be had here): the stand-in codecs
// work on Gson's JSON alone, so this only names that format.
package com.mojang.serialization;

public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}
