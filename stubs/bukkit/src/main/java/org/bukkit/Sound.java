// Stand-in for Bukkit's Sound: the sounds the plugins play.
package org.bukkit;

public enum Sound { BLOCK_ANVIL_LAND, BLOCK_NOTE_BLOCK_HAT, ENTITY_GENERIC_EXPLODE, BLOCK_STONE_BUTTON_CLICK_ON }
