// Stand-in for Minecraft's ResourceLocation: namespace:path.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Null when the text is no valid id; a bare path gets the minecraft namespace. */
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        // An empty namespace, as in ":stone", gives null here, while Minecraft falls back to
        // minecraft.
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+")) { return null; }
        return new ResourceLocation(ns, path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() { return namespace.hashCode() * 31 + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
