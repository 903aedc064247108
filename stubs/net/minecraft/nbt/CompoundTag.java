// Stand-in for Minecraft's CompoundTag (Minecraft cannot be had here): named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String name, Tag tag) {
        tags.put(name, tag);
    }

    @Nullable
    public Tag get(String name) {
        return tags.get(name);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public String toString() {
        // Prints key=value pairs, unlike the game's SNBT key:value text.
        return tags.toString();
    }
}
