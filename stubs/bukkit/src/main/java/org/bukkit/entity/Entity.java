// Stand-in for Bukkit's Entity: a type, an id and a location in a stand-in World.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private static int counter;
    private final int id = ++counter;
    private final EntityType type;
    private final UUID uuid;
    private final String name;
    private Location location;

    public Entity(EntityType type, Location location, UUID uuid, String name) {
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
        this.name = name;
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        if (to.getWorld() != getWorld()) {
            getWorld().removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        return true;
    }

    /**
     * Compares positions only, unlike Bukkit, which tests bounding boxes grown by x, y and z.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            Location l = e.location;
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) out.add(e);
        }
        return out;
    }

    @Override
    public String toString() {
        return (type == EntityType.PLAYER ? name : type + "#" + id) + " at "
                + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
    }
}
