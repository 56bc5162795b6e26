// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<Object> {
    private final int[] ids;

    /**
     * The real getEntityIds returns an IntList, not an array.
     */
    public ClientboundRemoveEntitiesPacket(int... ids) { this.ids = ids.clone(); }

    public int[] getEntityIds() { return ids; }
}
