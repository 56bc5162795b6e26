// Stand-in for Minecraft's ServerboundUseItemOnPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.BlockHitResult;

public class ServerboundUseItemOnPacket implements Packet<Object> {
    /**
     * The hand and sequence number of the real packet are not kept.
     */
    private final BlockHitResult hit;

    public ServerboundUseItemOnPacket(BlockHitResult hit) { this.hit = hit; }

    public BlockHitResult getHitResult() { return hit; }
}
