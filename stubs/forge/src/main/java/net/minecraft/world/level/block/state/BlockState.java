// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;
    private final boolean occludes;
    private final boolean container;

    public BlockState(Block block, boolean occludes, boolean container) {
        this.block = block;
        this.occludes = occludes;
        this.container = container;
    }

    public Block getBlock() { return block; }

    public boolean canOcclude() { return occludes; }

    public boolean hasBlockEntity() { return container; }

    /**
     * Only plain air is air here, where the game also counts cave air and void air.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(block)); }
}
