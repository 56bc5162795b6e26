// Stand-in for ProtocolLib's PacketType: the packets the stand-in server passes to listeners.
package com.comphenix.protocol;

public final class PacketType {
    private final String name;

    private PacketType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }

    public static final class Play {
        public static final class Server {
            public static final PacketType BLOCK_CHANGE = new PacketType("BLOCK_CHANGE");
            public static final PacketType MAP_CHUNK = new PacketType("MAP_CHUNK");
        }
    }
}
