// The Mixin service of the stand-in launcher: classes and their bytes come from the ModLoader, and
// Mixin's log goes to the console (INFO and above, and the "Mixing ... into ..." line of each applied mixin).
package standin.forge.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class MixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    static ClassLoader loader;
    static volatile IMixinTransformer transformer;

    @Override
    public String getName() { return "standin"; }

    @Override
    public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        // The transformer is captured when Mixin offers its factory. ModLoader reads this field
        // and leaves classes untransformed while it is still null.
        if (internal instanceof IMixinTransformerFactory factory) { transformer = factory.createTransformer(); }
        super.offer(internal);
    }

    @Override
    public IClassProvider getClassProvider() { return this; }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    /**
     * This returns null, and so do the class tracker and audit trail below, so Mixin gets no
     * transformer provider, class tracking or audit trail from this service.
     */
    @Override
    public ITransformerProvider getTransformerProvider() { return null; }

    @Override
    public IClassTracker getClassTracker() { return null; }

    @Override
    public IMixinAuditTrail getAuditTrail() { return null; }

    @Override
    public Collection<String> getPlatformAgents() { return List.of(); }

    @Override
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    @Override
    public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }

    /**
     * This gives an empty class path rather than the URLs of the ModLoader.
     */
    @Override
    public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, MixinService.class.getClassLoader());
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * The runTransformers flag is ignored, unlike what the parameter of Mixin's interface asks
     * for. The bytes are always the untransformed ones from the loader's resources.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    @Override
    protected ILogger createLogger(String name) {
        return new LoggerAdapterAbstract(name) {
            @Override
            public String getType() { return "console"; }

            @Override
            public void catching(Level level, Throwable t) { log(level, "Catching", t); }

            @Override
            public void log(Level level, String message, Object... params) {
                // Mixin's Level order puts DEBUG and TRACE after INFO, so those levels are dropped
                // unless the message starts with "Mixing ".
                if (level.compareTo(Level.INFO) > 0 && !message.startsWith("Mixing ")) { return; }
                String text = message;
                for (Object p : params) {
                    int at = text.indexOf("{}");
                    if (at >= 0) {
                        // Each parameter fills the next "{}" in turn. Any parameters left over are
                        // dropped from the text.
                        text = text.substring(0, at) + p + text.substring(at + 2);
                    }
                }
                System.out.println("[mixin " + level + "] " + text);
                if (params.length > 0 && params[params.length - 1] instanceof Throwable t) { t.printStackTrace(System.out); }
            }

            @Override
            public void log(Level level, String message, Throwable t) { log(level, message, new Object[] {t}); }

            @Override
            public <T extends Throwable> T throwing(T t) {
                log(Level.WARN, "Throwing", t);
                return t;
            }
        };
    }
}
