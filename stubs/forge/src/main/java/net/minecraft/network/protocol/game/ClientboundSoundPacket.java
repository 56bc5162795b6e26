// Stand-in for Minecraft's ClientboundSoundPacket (the position is not kept).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, float volume, float pitch)
        implements Packet<Object> {
}
