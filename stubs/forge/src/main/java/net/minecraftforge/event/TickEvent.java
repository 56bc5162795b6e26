// Stand-in for Forge's TickEvent (the server tick's end).
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;

public class TickEvent {
    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        protected ServerTickEvent(MinecraftServer server) { this.server = server; }

        public MinecraftServer getServer() { return server; }

        public static class Post extends ServerTickEvent {
            public Post(MinecraftServer server) { super(server); }
        }
    }
}
