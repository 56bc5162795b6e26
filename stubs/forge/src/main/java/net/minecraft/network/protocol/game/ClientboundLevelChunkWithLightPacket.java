// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: a copy of the chunk's blocks and block
// entities taken when the packet is made. Light is not modelled.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class ClientboundLevelChunkWithLightPacket implements Packet<Object> {
    private final int x;
    private final int z;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities;

    /**
     * The light engine and both bit sets are ignored, whereas the real packet also writes light
     * data from them.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, Object lightEngine,
                                                BitSet skyChanged, BitSet blockChanged) {
        x = chunk.getPos().x;
        z = chunk.getPos().z;
        LevelChunkSection[] src = chunk.getSections();
        sections = new LevelChunkSection[src.length];
        for (int i = 0; i < src.length; i++) {
            sections[i] = new LevelChunkSection(src[i].getStates().copy(), src[i].getBiomes());
        }
        blockEntities = new HashMap<>(chunk.getBlockEntities());
    }

    public int getX() { return x; }

    public int getZ() { return z; }

    public LevelChunkSection[] sections() { return sections; }

    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }
}
