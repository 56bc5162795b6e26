// Stand-in for Minecraft's MinecraftServer: three levels, the player list, commands, ticks and the
// Forge events a server posts.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, Blocks.STONE, "minecraft:plains"));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, Blocks.NETHERRACK, "minecraft:nether_wastes"));
        levels.put(Level.END, new ServerLevel(this, Level.END, Blocks.END_STONE, "minecraft:the_end"));
    }

    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void stop() { MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this)); }

    public void tickServer() {
        // Only entity tracking runs in a tick here, while the game's tick also ticks blocks,
        // entities and chunks.
        levels.values().forEach(ServerLevel::tickEntities);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(this));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public int getPlayerCount() { return playerList.getPlayers().size(); }

    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }

    /**
     * This prints to standard output with a console prefix, where the game logs the message's text
     * through its logger.
     */
    public void sendSystemMessage(Component message) { System.out.println("[console] " + message.getString()); }
}
