// Stand-in for Bukkit's FixedMetadataValue: a value a plugin attached.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    private final Object value;

    public FixedMetadataValue(JavaPlugin owner, Object value) { this.value = value; }

    public Object value() { return value; }
}
