// Stand-in for Bukkit's Material: the materials the plugins and their configs name. Flags: b block,
// o occluding, t has a tile state, c container, 1 or 6 stack size 1 or 16.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR("b"), STONE("bo"), DIRT("bo"), GRASS_BLOCK("bo"), COBBLESTONE("bo"), DEEPSLATE("bo"), OAK_PLANKS("bo"),
    OBSIDIAN("bo"), NETHERRACK("bo"), END_STONE("bo"), DIAMOND_BLOCK("bo"), NETHERITE_BLOCK("bo"), GLASS("b"),
    CHEST("btc"), TRAPPED_CHEST("btc"), BARREL("botc"), ENDER_CHEST("bt"), HOPPER("btc"), FURNACE("botc"),
    SPAWNER("bt"), SHULKER_BOX("btc1"), STONE_BUTTON("b"), OAK_BUTTON("b"), GRAY_STAINED_GLASS_PANE("b"),
    END_ROD("b"), DIAMOND(""), EMERALD(""), GOLD_INGOT(""), IRON_INGOT(""), COAL(""), STICK(""), APPLE(""),
    ARROW(""), BUNDLE("1"), DIAMOND_SWORD("1"), ENDER_PEARL("6");

    private final String flags;

    Material(String flags) { this.flags = flags; }

    public boolean isBlock() { return flags.contains("b"); }
    public boolean isOccluding() { return flags.contains("o"); }
    public int getMaxStackSize() { return flags.contains("1") ? 1 : flags.contains("6") ? 16 : 64; }
    public BlockData createBlockData() { return new BlockData(this); }

    /** Stand-in only: whether the block keeps a tile state, and whether that holds an inventory. */
    public boolean hasTileState() { return flags.contains("t"); }
    public boolean isContainer() { return flags.contains("c"); }

    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
