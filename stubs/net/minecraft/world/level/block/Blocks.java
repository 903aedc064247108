// Stand-in for Minecraft's Blocks (Minecraft cannot be had here): the blocks the mod names, registered.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers each named block with no properties in a registry of this stub's own, unlike
 * Minecraft, which builds its blocks with properties.
 */
public final class Blocks {
    /** The stand-in server's block registry. */
    public static final Registry<Block> REGISTRY = new Registry<>(Registries.BLOCK, null);

    public static final Block AIR = register("air");
    public static final Block LAVA = register("lava");
    public static final Block MUD = register("mud");
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots");
    public static final Block BUDDING_AMETHYST = register("budding_amethyst");
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster");
    public static final Block LARGE_AMETHYST_BUD = register("large_amethyst_bud");
    public static final Block ENCHANTING_TABLE = register("enchanting_table");
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor");

    private Blocks() {
    }

    private static Block register(String name) {
        Block block = new Block();
        block.holder = REGISTRY.register(ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)), block);
        return block;
    }
}
