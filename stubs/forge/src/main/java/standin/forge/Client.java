// Stand-in for a player's game client: keeps what the server sent it (chunks with block updates
// applied, entities) and prints chat and sounds as they come.
package standin.forge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class Client {
    private final String name;
    private final Map<ChunkPos, ClientboundLevelChunkWithLightPacket> chunks = new HashMap<>();
    private final Map<Integer, String> entities = new TreeMap<>();
    private final List<String> log = new ArrayList<>();

    public Client(String name) { this.name = name; }

    /**
     * Packets of any type not matched below are ignored, where the game's client handles each
     * packet it gets.
     */
    public void receive(Packet<?> packet) {
        if (packet instanceof ClientboundSystemChatPacket chat) {
            System.out.println("[" + name + "] " + chat.content().getString());
        } else if (packet instanceof ClientboundSoundPacket s) {
            System.out.println("[" + name + " sound] " + s.sound().location() + " " + s.source() + " " + s.volume() + " " + s.pitch());
        } else if (packet instanceof ClientboundLevelChunkWithLightPacket c) {
            chunks.put(new ChunkPos(c.getX(), c.getZ()), c);
            log.add("chunk " + c.getX() + "," + c.getZ());
        } else if (packet instanceof ClientboundForgetLevelChunkPacket f) {
            chunks.remove(f.pos());
            log.add("forget " + f.pos());
        } else if (packet instanceof ClientboundBlockUpdatePacket b) {
            set(b.getPos(), b.getBlockState());
            log.add("block " + b.getPos() + " " + b.getBlockState());
        } else if (packet instanceof ClientboundSectionBlocksUpdatePacket s) {
            List<String> blocks = new ArrayList<>();
            s.runUpdates((pos, state) -> {
                set(pos, state);
                blocks.add(pos + " " + state);
            });
            log.add("section " + blocks);
        } else if (packet instanceof ClientboundAddEntityPacket a) {
            entities.put(a.getId(), a.getName());
            log.add("add " + a.getName());
        } else if (packet instanceof ClientboundRemoveEntitiesPacket r) {
            for (int id : r.getEntityIds()) { log.add("remove " + entities.remove(id)); }
        }
    }

    private void set(BlockPos pos, BlockState state) {
        ClientboundLevelChunkWithLightPacket chunk = chunks.get(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk != null) {
            chunk.sections()[(pos.getY() - Level.MIN_Y) >> 4].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state, false);
            // Drops the block entity data at this position on every update, even when the block
            // stays the same; the game's client keeps it unless the block changes.
            chunk.blockEntities().remove(pos);
        }
    }

    /** The block this client shows at pos, with the block entity data it holds there. */
    public String blockAt(BlockPos pos) {
        ClientboundLevelChunkWithLightPacket chunk = chunks.get(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk == null) {
            return pos + " not loaded";
        }
        BlockState state = chunk.sections()[(pos.getY() - Level.MIN_Y) >> 4]
                .getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        BlockEntity data = chunk.blockEntities().get(pos);
        return pos + " " + state + (data == null ? "" : " +data " + data.getBlockState());
    }

    public String entities() { return entities.isEmpty() ? "(none)" : String.join(", ", entities.values()); }

    /** The packets received since the last call. */
    public String takeLog() {
        String out = log.isEmpty() ? "(none)" : String.join(", ", log);
        log.clear();
        return out;
    }
}
