// Stand-in for Minecraft's ServerboundPlayerActionPacket, as a start-digging action at a block.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public class ServerboundPlayerActionPacket implements Packet<Object> {
    private final BlockPos pos;

    public ServerboundPlayerActionPacket(BlockPos pos) { this.pos = pos; }

    public BlockPos getPos() { return pos; }
}
