// Stand-in for Minecraft's ClientboundSectionBlocksUpdatePacket: several changed blocks of one section.
package net.minecraft.network.protocol.game;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundSectionBlocksUpdatePacket implements Packet<Object> {
    private final Map<BlockPos, BlockState> changes;

    /**
     * Minecraft builds this packet from a section position, the changed offsets and the section,
     * not from a map.
     */
    public ClientboundSectionBlocksUpdatePacket(Map<BlockPos, BlockState> changes) {
        this.changes = new LinkedHashMap<>(changes);
    }

    public void runUpdates(BiConsumer<BlockPos, BlockState> consumer) { changes.forEach(consumer); }
}
