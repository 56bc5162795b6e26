// Stand-in for Bukkit's PluginDescriptionFile: the fields of plugin.yml the stand-in server uses.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {
    private final Map<?, ?> yml;

    public PluginDescriptionFile(Map<?, ?> yml) { this.yml = yml; }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
    public List<String> getDepend() { return list(yml.get("depend")); }
    public List<String> getSoftDepend() { return list(yml.get("softdepend")); }

    /** Each command with its aliases. */
    public Map<String, List<String>> getCommands() {
        // Only each command's aliases are kept; Bukkit's getCommands gives every command its whole
        // attribute map, with usage, permission and the rest.
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (yml.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((name, body) -> out.put(String.valueOf(name),
                    list(body instanceof Map<?, ?> b ? b.get("aliases") : null)));
        }
        return out;
    }

    private static List<String> list(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof List<?> l) l.forEach(o -> out.add(String.valueOf(o)));
        else if (v != null) out.add(String.valueOf(v));
        return out;
    }
}
