/* Stand-in for the game launcher's part that applies mixins: a Java agent that starts the real Mixin
 * library with the configs named in its argument and hands it every class as the JVM loads it. */
package launcher;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private MixinAgent() { }

    public static void premain(String args, Instrumentation inst) {
        // classes already loaded must be known before bootstrap, or they stay unpatched silently
        for (Class<?> c : inst.getAllLoadedClasses()) launcher.MixinService.LOADED.add(c.getName());
        IMixinTransformer transformer = bootstrap(args == null ? new String[0] : args.split(","));
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader l, String internalName, Class<?> redefined,
                                    ProtectionDomain pd, byte[] bytes) {
                if (internalName == null || redefined != null) return null;
                String name = internalName.replace('/', '.');
                launcher.MixinService.LOADED.add(name);
                if (excluded(name)) return null;
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // the JVM would swallow this and load the unpatched class: make the class fail instead
                    System.err.println("[MixinAgent] Mixin failed on " + name + ":");
                    t.printStackTrace();
                    return poisoned(bytes, "Mixin failed on " + name + ": " + rootCause(t));
                }
            }
        });
    }

    private static IMixinTransformer bootstrap(String... configs) {
        launcher.MixinService.loader = ClassLoader.getSystemClassLoader();
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(
                MixinEnvironment.Side.valueOf(System.getProperty("mixin.side", "CLIENT")));
        for (String config : configs) if (!config.isBlank()) Mixins.addConfiguration(config.trim());
        // configs are only selected in the DEFAULT phase
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((launcher.MixinService) MixinService.getService()).createTransformer();
        // prepare every config now, so that a broken config stops the start and is not blamed on another class
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), "java.lang.Object");
        return transformer;
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean excluded(String n) {
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("jdk.") || n.startsWith("sun.")
                || n.startsWith("com.sun.") || n.startsWith("org.spongepowered.") || n.startsWith("org.objectweb.asm.")
                || n.startsWith("launcher.")
                || n.startsWith("org.junit.") || n.startsWith("org.apache.maven.") || n.startsWith("org.opentest4j.")
                || n.startsWith("org.apiguardian.") || n.startsWith("org.slf4j.") || n.startsWith("com.google.")
                || n.startsWith("it.unimi.") || n.startsWith("com.electronwill.") || n.startsWith("org.joml.")
                || n.startsWith("org.lwjgl.") || n.startsWith("org.apache.logging.");
    }

    private static String rootCause(Throwable t) {
        while (t.getCause() != null) t = t.getCause();
        return t.toString();
    }

    /** The same class, with a static initialiser that throws: every use of it then reports the failure. */
    private static byte[] poisoned(byte[] bytes, String message) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        if ((node.access & Opcodes.ACC_INTERFACE) != 0) return null;
        node.methods.removeIf(m -> m.name.equals("<clinit>"));
        MethodNode clinit = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        InsnList code = clinit.instructions;
        code.add(new TypeInsnNode(Opcodes.NEW, "java/lang/NoClassDefFoundError"));
        code.add(new InsnNode(Opcodes.DUP));
        code.add(new LdcInsnNode(message));
        code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "java/lang/NoClassDefFoundError", "<init>", "(Ljava/lang/String;)V", false));
        code.add(new InsnNode(Opcodes.ATHROW));
        node.methods.add(clinit);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
