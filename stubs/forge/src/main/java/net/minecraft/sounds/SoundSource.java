// Stand-in for Minecraft's SoundSource (the ones called).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
