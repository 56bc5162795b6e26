/*
 * Hooks the entity tracker's check whether an entity may be sent to a player: DeepDark.shouldHide
 * keeps it off that player's client.
 */
package com.caltevik.donutantiesp.mixin;

import com.caltevik.donutantiesp.protection.DeepDark;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityMixin {

    @Inject(method = "broadcastToPlayer", at = @At("HEAD"), cancellable = true)
    private void donutantiesp$hideDeepDark(ServerPlayer viewer, CallbackInfoReturnable<Boolean> cir) {
        if (DeepDark.shouldHide(viewer, (Entity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
