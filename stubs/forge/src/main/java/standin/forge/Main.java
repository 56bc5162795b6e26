// Stand-in server console: builds the mod, starts the server and runs one action a line from
// stdin (see the README for the actions); EOF or "stop" stops the server.
package standin.forge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class Main {
    private final MinecraftServer server = new MinecraftServer();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Class.forName(args[0]).getConstructor().newInstance();
        Main main = new Main();
        main.server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (!line.isBlank() && !line.startsWith("#")) {
                try {
                    main.act(line);
                } catch (RuntimeException ex) { System.out.println("[error] " + line + ": " + ex); }
            }
        }
        main.server.stop();
    }

    private void act(String line) throws InterruptedException {
        String[] w = line.strip().split(" +");
        switch (w[0]) {
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest(line, 1));
            case "cmd" -> server.getCommands().performPrefixedCommand(player(w[1]).createCommandSourceStack(), rest(line, 2));
            case "suggest" -> {
                CommandSourceStack source = w[1].equals("console")
                        ? server.createCommandSourceStack() : player(w[1]).createCommandSourceStack();
                try {
                    System.out.println("[" + w[1] + " suggestions] " + String.join(", ",
                            server.getCommands().getDispatcher().getCompletionSuggestions(rest(line, 2), source)));
                } catch (Exception ex) { System.out.println("[error] " + ex); }
            }
            case "join" -> server.getPlayerList().placeNewPlayer(new ServerPlayer(server.getLevel(Level.OVERWORLD), w[1],
                    w.length > 2 ? Integer.parseInt(w[2]) : 0), 0.5, 64, 0.5);
            case "quit" -> server.getPlayerList().remove(player(w[1]));
            case "move" -> {
                if (w[1].startsWith("#")) {
                    entity(Integer.parseInt(w[1].substring(1))).setPos(num(w[2]), num(w[3]), num(w[4]));
                } else {
                    ServerPlayer p = player(w[1]);
                    p.teleportTo(w.length > 5 ? level(w[5]) : p.serverLevel(), num(w[2]), num(w[3]), num(w[4]));
                }
            }
            case "set", "fill" -> {
                boolean fill = w[0].equals("fill");
                BlockPos a = pos(w, 1);
                BlockPos b = fill ? pos(w, 4) : a;
                BlockState state = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.tryParse(w[fill ? 7 : 4]))
                        .orElseThrow(() -> new IllegalArgumentException("unknown block")).defaultBlockState();
                ServerLevel level = w.length > (fill ? 8 : 5) ? level(w[fill ? 8 : 5]) : server.getLevel(Level.OVERWORLD);
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
                    for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
                        for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                            level.setBlock(new BlockPos(x, y, z), state);
                        }
                    }
                }
                level.broadcastChanges();
            }
            case "dig" -> player(w[1]).connection.handlePlayerAction(new ServerboundPlayerActionPacket(pos(w, 2)));
            case "use" -> player(w[1]).connection.handleUseItemOn(new ServerboundUseItemOnPacket(new BlockHitResult(pos(w, 2))));
            case "spawn" -> {
                ServerLevel level = w.length > 5 ? level(w[5]) : server.getLevel(Level.OVERWORLD);
                Entity e = new Entity(w[1], level, UUID.randomUUID());
                e.setPos(num(w[2]), num(w[3]), num(w[4]));
                level.addFreshEntity(e);
                System.out.println("spawned " + e);
            }
            // Nothing in this console ticks on a clock, unlike a running Minecraft server at 20
            // ticks a second; "tick 5" calls tickServer five times, and a count of zero or less
            // calls it none.
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    server.tickServer();
                }
            }
            case "sleep" -> Thread.sleep(Long.parseLong(w[1]));
            case "sees" -> System.out.println("[" + w[1] + " sees] " + player(w[1]).connection.client().blockAt(pos(w, 2)));
            case "entities" -> System.out.println("[" + w[1] + " entities] " + player(w[1]).connection.client().entities());
            case "packets" -> System.out.println("[" + w[1] + " packets] " + player(w[1]).connection.client().takeLog());
            case "echo" -> System.out.println(rest(line, 1));
            default -> System.out.println("[error] unknown action: " + w[0]);
        }
    }

    /** The line after its first n words, trailing spaces kept. */
    private static String rest(String line, int n) {
        String[] parts = line.stripLeading().split(" +", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    private ServerLevel level(String id) {
        ServerLevel level = server.getLevel(new ResourceKey<>(ResourceLocation.tryParse(id)));
        if (level == null) {
            throw new IllegalArgumentException("no dimension " + id);
        }
        return level;
    }

    private Entity entity(int id) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.allEntities()) {
                if (e.getId() == id && !(e instanceof ServerPlayer)) {
                    return e;
                }
            }
        }
        throw new IllegalArgumentException("no entity #" + id);
    }
}
