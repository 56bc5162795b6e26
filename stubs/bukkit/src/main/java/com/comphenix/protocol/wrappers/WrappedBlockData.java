// Stand-in for ProtocolLib's WrappedBlockData: a block state, here only its material.
package com.comphenix.protocol.wrappers;

import org.bukkit.Material;

public class WrappedBlockData {
    private final Material type;

    private WrappedBlockData(Material type) { this.type = type; }

    public static WrappedBlockData createData(Material type) { return new WrappedBlockData(type); }

    public Material getType() { return type; }
}
