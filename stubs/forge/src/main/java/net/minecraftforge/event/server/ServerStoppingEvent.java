// Stand-in for Forge's ServerStoppingEvent.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStoppingEvent(MinecraftServer server) {
}
