// Stand-in for Minecraft's ClientboundAddEntityPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<Object> {
    private final int id;
    private final String name;

    public ClientboundAddEntityPacket(Entity entity) {
        // Only the id and text are kept, while the real packet also carries type, UUID and
        // position.
        id = entity.getId();
        name = entity.toString();
    }

    public int getId() { return id; }

    public String getName() { return name; }
}
