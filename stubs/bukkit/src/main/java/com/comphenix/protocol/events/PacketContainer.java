// Stand-in for ProtocolLib's PacketContainer: a packet's typed fields.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

/**
 * Fields start empty, so an unwritten one reads as null; ProtocolLib reads the packet's actual
 * field.
 */
public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<BlockPosition> positions = new StructureModifier<>();
    private final StructureModifier<WrappedBlockData> blockData = new StructureModifier<>();
    private final StructureModifier<Integer> integers = new StructureModifier<>();

    public PacketContainer(PacketType type) { this.type = type; }

    public PacketType getType() { return type; }
    public StructureModifier<BlockPosition> getBlockPositionModifier() { return positions; }
    public StructureModifier<WrappedBlockData> getBlockData() { return blockData; }
    public StructureModifier<Integer> getIntegers() { return integers; }
}
