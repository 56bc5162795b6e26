// Stand-in for Minecraft's ServerGamePacketListenerImpl: the player's packets to the server.
package net.minecraft.server.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import standin.forge.Client;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        super(new Client(player.getScoreboardName()));
        this.player = player;
    }

    /** Digging: the block breaks at once when within 6 blocks (as in creative mode). */
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        BlockPos pos = packet.getPos();
        ServerLevel level = player.serverLevel();
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 36.0) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState());
            level.broadcastChanges();
        }
    }

    /** Using a block with an empty hand: nothing to place, and the stand-in has no container screens. */
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
    }
}
