// Launcher of the stand-in server: loads a Forge mod (jar or classes folder), applies the mixin
// configs its manifest names (MixinConfigs) to the stand-in game with Mixin, builds its @Mod class
// and runs standin.forge.Main, all inside a transforming class loader.
package standin.forge.boot;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

public final class Launcher {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar forge-standin.jar <mod jar or classes folder>");
            System.exit(2);
        }
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Path mod = Path.of(args[0]).toAbsolutePath();
        Path root = Files.isDirectory(mod) ? mod : FileSystems.newFileSystem(mod).getPath("/");
        URL self = Launcher.class.getProtectionDomain().getCodeSource().getLocation();
        ModLoader loader = new ModLoader(new URL[] {mod.toUri().toURL(), self}, Launcher.class.getClassLoader());
        MixinService.loader = loader;

        MixinBootstrap.init();
        Path manifest = root.resolve("META-INF/MANIFEST.MF");
        if (Files.exists(manifest)) {
            try (InputStream in = Files.newInputStream(manifest)) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                for (String config : configs == null ? new String[0] : configs.split(",")) {
                    Mixins.addConfiguration(config.trim());
                }
            }
        }
        List<Config> configs = List.copyOf(Mixins.getConfigs());
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // Loading the first class prepares the configs; then every target is loaded, so the log
        // says at once which mixins went where.
        Class<?> main = Class.forName("standin.forge.Main", false, loader);
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) { Class.forName(target.replace('/', '.'), false, loader); }
        }
        // The classes folder or jar root is searched for the @Mod class, and its dotted name is
        // passed to Main as the only argument.
        main.getMethod("main", String[].class).invoke(null, (Object) new String[] {findMod(root)});
    }

    /** The class with the @Mod annotation, read from the class files without loading them. */
    private static String findMod(Path root) throws Exception {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            // Each class file is read with ClassReader.SKIP_CODE, so only the headers and
            // annotations are parsed. The first class found with @Mod wins, in the order
            // Files.walk returns them.
            for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                if (a.desc.equals(MOD)) {
                    String name = node.name.replace('/', '.');
                    // ASM stores annotation values as alternating name and value entries, so index
                    // 1 holds the value of the first attribute written on @Mod.
                    System.out.println("[launcher] mod " + a.values.get(1) + " (" + name + ")");
                    return name;
                }
            }
        }
        throw new IllegalStateException("no @Mod class in " + root);
    }
}
