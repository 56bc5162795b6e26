// Stand-in for Forge's ServerStartedEvent.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStartedEvent(MinecraftServer server) {
}
