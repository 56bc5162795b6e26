// Stand-in for Minecraft's IdMapper: values numbered in the order they were added.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IdMapper<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public void add(T value) {
        ids.put(value, values.size());
        values.add(value);
    }

    public int getId(T value) { return ids.get(value); }

    public T byId(int id) { return values.get(id); }
}
