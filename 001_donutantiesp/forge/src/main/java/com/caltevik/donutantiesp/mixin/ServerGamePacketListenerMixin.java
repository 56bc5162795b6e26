/*
 * Injects at the start of the server's handlers for the player-action and use-item-on-block
 * packets and reports the player and the targeted block position to
 * BlockHiding.onBlockInteraction. The injections never cancel, so vanilla handling then runs as
 * usual.
 */
package com.caltevik.donutantiesp.mixin;

import com.caltevik.donutantiesp.protection.BlockHiding;

import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerMixin {

    /**
     * The shadowed field is the listener's own player, which is the player who sent the packet.
     */
    @Shadow
    public ServerPlayer player;

    @Inject(method = "handlePlayerAction", at = @At("HEAD"))
    private void donutantiesp$onPlayerAction(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        if (this.player == null) {
            return;
        }
        // The position comes straight from the client packet. onBlockInteraction applies its own Y
        // and distance checks before acting on it.
        BlockHiding.onBlockInteraction(this.player, packet.getPos());
    }

    @Inject(method = "handleUseItemOn", at = @At("HEAD"))
    private void donutantiesp$onUseItemOn(ServerboundUseItemOnPacket packet, CallbackInfo ci) {
        // A use-item packet carries its block position inside the hit result, so a null hit result
        // is skipped.
        if (this.player == null || packet.getHitResult() == null) {
            return;
        }
        BlockHiding.onBlockInteraction(this.player, packet.getHitResult().getBlockPos());
    }
}
