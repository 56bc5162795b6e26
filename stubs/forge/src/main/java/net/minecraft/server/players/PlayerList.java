// Stand-in for Minecraft's PlayerList: who is online; joins and quits post Forge's events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getScoreboardName().equals(name)).findFirst().orElse(null);
    }

    /**
     * This takes a spawn position, where the game takes the connection and sends the login
     * packets.
     */
    public void placeNewPlayer(ServerPlayer player, double x, double y, double z) {
        players.add(player);
        player.teleportTo(player.serverLevel(), x, y, z);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.untrackAll();
        players.remove(player);
    }
}
