// Stand-in for Minecraft's SoundEvents (the ones called).
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = new SoundEvent("minecraft:block.anvil.land");

    private SoundEvents() {
    }
}
