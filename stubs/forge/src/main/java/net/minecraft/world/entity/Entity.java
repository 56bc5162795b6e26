// Stand-in for Minecraft's Entity: a type, a level and a position; seenBy holds the players whose
// clients have it (the game keeps that in its entity tracker).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Entity {
    private static int nextId = 1;

    public final Set<ServerPlayer> seenBy = new HashSet<>();
    private final int id = nextId++;
    private final String type;
    private final UUID uuid;
    private Level level;
    private double x;
    private double y;
    private double z;

    public Entity(String type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos chunkPosition() { return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }

    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }

    /** Whether the entity tracker may send this entity to that player. */
    public boolean broadcastToPlayer(ServerPlayer player) { return true; }

    @Override
    public String toString() { return type + "#" + id; }
}
