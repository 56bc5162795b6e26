// Stand-in for Minecraft's ServerCommonPacketListenerImpl: send() hands a packet to the player's
// client, a stand-in that keeps what the client was sent.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import standin.forge.Client;

public class ServerCommonPacketListenerImpl {
    private final Client client;

    protected ServerCommonPacketListenerImpl(Client client) { this.client = client; }

    public void send(Packet<?> packet) { client.receive(packet); }

    public Client client() { return client; }
}
