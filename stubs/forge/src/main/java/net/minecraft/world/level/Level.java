// Stand-in for Minecraft's Level: a dimension of the server, build height -64..319.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public abstract class Level {
    /**
     * Every level here has the overworld's height, where the game's nether and end span 0 to 255.
     */
    public static final int MIN_Y = -64;
    public static final int SECTIONS = 24;
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String id) { return new ResourceKey<>(ResourceLocation.tryParse(id)); }

    public ResourceKey<Level> dimension() { return dimension; }

    public MinecraftServer getServer() { return server; }

    /** The biome id every section of this level gets. */
    public abstract String biome();
}
