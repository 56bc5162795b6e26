// Stand-in for Bukkit's EntityType: the kinds the stand-in server spawns.
package org.bukkit.entity;

public enum EntityType { PLAYER, ARMOR_STAND, ITEM, ZOMBIE }
