// Stand-in for Minecraft's ServerPlayer: an op level, a connection and the chunks it tracks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer extends Player {
    /**
     * This is fixed at 4, where the game takes the view distance from the server's settings.
     */
    public static final int VIEW_DISTANCE = 4;

    public final ServerGamePacketListenerImpl connection;
    private final int permissionLevel;
    private ChunkTrackingView view = ChunkTrackingView.EMPTY;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    /**
     * The op level is fixed when the player is made, where the game looks it up on the server on
     * each call.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public ChunkTrackingView getChunkTrackingView() { return view; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level().getServer(), this, permissionLevel);
    }

    public void sendSystemMessage(Component message) { connection.send(new ClientboundSystemChatPacket(message, false)); }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        connection.send(new ClientboundSoundPacket(sound, source, volume, pitch));
    }

    /** Moves the player; its client forgets the chunks that leave its view and gets those that enter it, nearest first. */
    public void teleportTo(ServerLevel level, double x, double y, double z) {
        if (level != level()) {
            untrackAll();
            view.forEach(c -> connection.send(new ClientboundForgetLevelChunkPacket(c)));
            view = ChunkTrackingView.EMPTY;
            setLevel(level);
        }
        setPos(x, y, z);
        ChunkTrackingView old = view;
        view = new ChunkTrackingView(chunkPosition(), VIEW_DISTANCE);
        old.forEach(c -> {
            if (!view.contains(c.x, c.z)) { connection.send(new ClientboundForgetLevelChunkPacket(c)); }
        });
        List<ChunkPos> fresh = new ArrayList<>();
        view.forEach(c -> {
            if (!old.contains(c.x, c.z)) { fresh.add(c); }
        });
        ChunkPos centre = view.center();
        fresh.sort(Comparator.comparingInt(c -> (c.x - centre.x) * (c.x - centre.x) + (c.z - centre.z) * (c.z - centre.z)));
        // Chunks are sent all at once here, where the game batches them over ticks through its
        // chunk sender.
        for (ChunkPos c : fresh) {
            connection.send(new ClientboundLevelChunkWithLightPacket(level.getChunk(c.x, c.z), level.getLightEngine(), null, null));
        }
    }

    /** Takes every entity off this player's client and this player off every other client. */
    public void untrackAll() {
        for (Entity entity : serverLevel().allEntities()) { ServerLevel.track(entity, this, false); }
        for (ServerPlayer viewer : new ArrayList<>(seenBy)) {
            ServerLevel.track(this, viewer, false);
        }
    }
}
