/*
 * Hooks the send path of a player's connection: an update BlockHiding.shouldDrop names is not sent,
 * and a packet BlockHiding.rewrite replaces goes out in its replaced form instead.
 */
package com.caltevik.donutantiesp.mixin;

import com.caltevik.donutantiesp.protection.BlockHiding;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class ServerCommonPacketListenerMixin {

    /** Ustawione na czas wysylki podmienionego pakietu, zeby nie przepisywac go drugi raz. */
    @Unique
    private boolean donutantiesp$passing;

    @Shadow
    public abstract void send(Packet<?> packet);

    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;)V", at = @At("HEAD"), cancellable = true)
    private void donutantiesp$onSend(Packet<?> packet, CallbackInfo ci) {
        if (this.donutantiesp$passing || !((Object) this instanceof ServerGamePacketListenerImpl game)
                || game.player == null) {
            return;
        }
        if (BlockHiding.shouldDrop(game.player, packet)) {
            ci.cancel();
            return;
        }
        Packet<?> replaced = BlockHiding.rewrite(game.player, packet);
        if (replaced != packet) {
            ci.cancel();
            this.donutantiesp$passing = true;
            try {
                send(replaced);
            } finally {
                this.donutantiesp$passing = false;
            }
        }
    }
}
