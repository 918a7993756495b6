/*
 * Reads both mixin configs, collects every @Mixin target named in their "mixins" and "client"
 * lists by parsing each mixin's class bytes with ASM, then forces each target to load and
 * initialize through the test's class loader. Any throwable from loading is recorded with its
 * target name, so one run reports every failing target at once. Targets go into a sorted set, so a
 * class that several mixins target is loaded once and failures are listed in name order.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/** Every mixin the configs list applies to its target as the target loads (a failed one poisons the class). */
class MixinsApplyTest {

    @Test
    void everyListedMixinAppliesToItsTarget() throws Exception {
        List<String> failed = new ArrayList<>();
        Set<String> targets = new TreeSet<>();
        // Both configs have the same shape, with a package prefix and class names relative to it.
        // If a config is absent from the classpath, resource returns null and the reader fails,
        // which ends the test.
        for (String config : List.of("teldavo_realm_expansion.mixins.json", "teldavo_realm_expansion.sects.mixins.json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(resource(config), StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            for (String list : List.of("mixins", "client")) {
                // A config may carry only one of the two lists. The absent one is skipped.
                if (!json.has(list)) continue;
                for (JsonElement mixin : json.getAsJsonArray(list)) targets.addAll(targetsOf(pkg + "." + mixin.getAsString()));
            }
        }
        for (String target : targets) {
            try {
                // Passing true runs the target's static initializer, so a load-time failure is
                // raised here, inside the try.
                Class.forName(target, true, getClass().getClassLoader());
            } catch (Throwable t) {
                failed.add(target + ": " + t);
            }
        }
        // Guards against a scan that silently found nothing, which would also leave the failure
        // list empty and pass.
        assertTrue(targets.size() > 30, "targets found: " + targets.size());
        assertEquals(List.of(), failed);
        // Loading the base mod's class by name checks that the layer interface was added to it,
        // not just that it loads.
        assertTrue(IQiRefiningLayerInfo.class.isAssignableFrom(Class.forName("com.teldavo.cultivation.cultivation.CultivationData")),
                "the layer mixin's duck interface is on the base mod's CultivationData");
    }

    private static InputStream resource(String name) {
        return MixinsApplyTest.class.getClassLoader().getResourceAsStream(name);
    }

    /** The @Mixin targets of a mixin class, read from its bytes (the class itself may not be loaded). */
    private static List<String> targetsOf(String mixin) throws Exception {
        List<String> found = new ArrayList<>();
        try (InputStream in = resource(mixin.replace('.', '/') + ".class")) {
            new ClassReader(in.readAllBytes()).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    // Only the Mixin annotation is walked. Returning null skips the values of
                    // every other annotation.
                    if (!desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) {
                                    // Class literals arrive as ASM Types. String targets arrive in
                                    // slash form, so a/b/C becomes a.b.C.
                                    found.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return found;
    }
}
