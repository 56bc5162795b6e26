// Stand-in for Minecraft's Player: an entity with a name.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final String name;

    protected Player(Level level, String name) {
        // The UUID is the offline-mode one here, not the profile's.
        super("player", level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    public String getScoreboardName() { return name; }

    @Override
    public String toString() { return name; }
}
