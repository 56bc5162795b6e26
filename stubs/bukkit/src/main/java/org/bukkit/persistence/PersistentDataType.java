// Stand-in for Bukkit's PersistentDataType: the stored value's Java type.
package org.bukkit.persistence;

public final class PersistentDataType<T, Z> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);

    private final Class<Z> type;

    private PersistentDataType(Class<Z> type) { this.type = type; }

    Class<Z> type() { return type; }
}
