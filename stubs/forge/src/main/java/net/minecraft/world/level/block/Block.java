// Stand-in for Minecraft's Block: one state per block; whether it occludes and holds a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.IdMapper;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();

    private final BlockState state;

    public Block(boolean occludes, boolean container) {
        state = new BlockState(this, occludes, container);
        BLOCK_STATE_REGISTRY.add(state);
    }

    public BlockState defaultBlockState() { return state; }
}
