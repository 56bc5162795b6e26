// Stand-in for Minecraft's Blocks: the blocks the stand-in world uses, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these eight blocks are registered, so other vanilla ids such as dirt are unknown here,
 * unlike Minecraft.
 */
public final class Blocks {
    public static final Block AIR = register("air", false, false);
    public static final Block STONE = register("stone", true, false);
    public static final Block DEEPSLATE = register("deepslate", true, false);
    public static final Block NETHERRACK = register("netherrack", true, false);
    public static final Block END_STONE = register("end_stone", true, false);
    public static final Block GLASS = register("glass", false, false);
    public static final Block CHEST = register("chest", false, true);
    public static final Block BARREL = register("barrel", true, true);

    private Blocks() {
    }

    private static Block register(String id, boolean occludes, boolean container) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.tryParse(id), new Block(occludes, container));
    }
}
