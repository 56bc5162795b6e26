// Stand-in for Minecraft's BuiltInRegistries (blocks only).
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        try {
            MethodHandles.lookup().ensureInitialized(Blocks.class); // Blocks fills BLOCK
        } catch (IllegalAccessException ex) { throw new ExceptionInInitializerError(ex); }
    }

    private BuiltInRegistries() {
    }
}
