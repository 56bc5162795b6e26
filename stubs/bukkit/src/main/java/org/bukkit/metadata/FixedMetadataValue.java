// Stand-in for Bukkit's FixedMetadataValue: the plugins only ask whether a key is set.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    public FixedMetadataValue(JavaPlugin owner, Object value) {
    }
}
