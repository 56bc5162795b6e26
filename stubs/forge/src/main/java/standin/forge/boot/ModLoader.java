// Child-first class loader of the stand-in: the game's and the mod's classes are defined here, each
// passed through Mixin's transformer first; Mixin, ASM, gson, slf4j and the JDK come from the parent.
package standin.forge.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class ModLoader extends URLClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.", "com.google.", "org.slf4j.", "standin.forge.boot.");

    ModLoader(URL[] urls, ClassLoader parent) { super(urls, parent); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            // The mod's and this jar's own URLs are tried first, the reverse of URLClassLoader's
            // usual parent-first delegation. Only the listed prefixes go to the parent at once.
            if (c == null && PARENT_FIRST.stream().noneMatch(name::startsWith)) {
                URL url = findResource(name.replace('.', '/') + ".class");
                if (url != null) {
                    c = define(name, url);
                }
            }
            if (c == null) {
                c = getParent().loadClass(name);
            }
            if (resolve) { resolveClass(c); }
            return c;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException ex) { throw new ClassNotFoundException(name, ex); }
        IMixinTransformer transformer = MixinService.transformer;
        if (transformer != null) {
            bytes = transformer.transformClassBytes(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    @Override
    public URL getResource(String name) {
        // Resources are also looked up child-first here, whereas ClassLoader.getResource asks the
        // parent first.
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }
}
