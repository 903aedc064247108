// Stand-in for Minecraft's LevelChunk, with NeoForge's attachments (the host cannot be had here): sections
// from y -64 to 319 and attachments, written to NBT under their registered ids.
package net.minecraft.world.level.chunk;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class LevelChunk extends ChunkAccess {
    private static final int MIN_SECTION = -4;
    private final LevelChunkSection[] sections = new LevelChunkSection[24];
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public LevelChunk(ChunkPos pos) {
        super(pos);
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + MIN_SECTION;
    }

    @Nullable
    private LevelChunkSection section(BlockPos pos) {
        int index = SectionPos.blockToSectionCoord(pos.getY()) - MIN_SECTION;
        return index < 0 || index >= sections.length ? null : sections[index];
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunkSection section = section(pos);
        return section == null ? Blocks.AIR.defaultBlockState() : section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Sets a state, returning the one it replaced; above and below the world nothing changes. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        LevelChunkSection section = section(pos);
        return section == null ? state : section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }

    public boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return attachments.containsKey(type.get());
    }

    /** The attachment's value, set to its default on first read. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), t -> t.defaultValue());
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        return (T) attachments.put(type.get(), value);
    }

    /** The stand-in keeps every chunk in memory, so there is nothing to save. */
    public void setUnsaved(boolean unsaved) {
    }

    /**
     * The serialized attachments by registered id, or null when there are none. The stand-in writes the
     * number attachments the mod keeps, as float tags.
     */
    @Nullable
    public CompoundTag writeAttachmentsToNBT(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            JsonElement json = type.write(value);
            if (json != null) {
                tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), FloatTag.valueOf(json.getAsFloat()));
            }
        });
        return tag.isEmpty() ? null : tag;
    }
}
