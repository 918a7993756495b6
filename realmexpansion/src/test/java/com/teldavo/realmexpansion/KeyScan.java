package com.teldavo.realmexpansion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.Frame;
import org.objectweb.asm.tree.analysis.SourceValue;
import org.objectweb.asm.tree.analysis.SourceInterpreter;

/**
 * The translation keys the built classes hand to the game: every string that reaches
 * {@code Component.translatable}, {@code Language.has}, a fluid type's description id or a key
 * mapping, followed back through constants, locals, string concatenation, fields, arrays, the
 * strings returned by the mod's own methods and the arguments every caller passes. A part the
 * classes cannot tell (an enum's name, a number, a registry path) is left as a hole,
 * {@code \u0001what\u0002}.
 */
final class KeyScan {
    static final char OPEN = '\u0001', CLOSE = '\u0002';

    private final Map<String, ClassNode> classes = new HashMap<>();
    private final Map<MethodNode, ClassNode> owners = new HashMap<>();
    private final Map<MethodNode, Frame<SourceValue>[]> frames = new HashMap<>();
    final Set<String> keys = new LinkedHashSet<>();

    /** Scans every class under the folder. */
    KeyScan(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassNode c = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(c, 0);
                classes.put(c.name, c);
                for (MethodNode m : c.methods) owners.put(m, c);
            }
        }
        for (ClassNode c : classes.values()) {
            for (MethodNode m : c.methods) {
                for (AbstractInsnNode insn : m.instructions) {
                    if (!(insn instanceof MethodInsnNode call)) continue;
                    int count = Type.getArgumentTypes(call.desc).length;
                    if (takesKey(call)) keys.addAll(expand(arg(m, call, 0, 0), 0));
                    if (call.owner.equals("net/minecraft/client/KeyMapping") && call.name.equals("<init>")) {
                        keys.addAll(expand(arg(m, call, 0, 0), 0));
                        keys.addAll(expand(arg(m, call, count - 1, 0), 0));
                    }
                }
            }
        }
    }

    private static boolean takesKey(MethodInsnNode call) {
        return switch (call.owner) {
            case "net/minecraft/network/chat/Component" -> Set.of("m_237115_", "m_237110_", "m_264568_", "translatable").contains(call.name);
            case "net/minecraft/locale/Language" -> Set.of("m_6722_", "has", "m_6834_").contains(call.name);
            case "net/minecraftforge/fluids/FluidType$Properties" -> call.name.equals("descriptionId");
            default -> false;
        };
    }

    private static String hole(String what) {
        return OPEN + what + CLOSE;
    }

    private Frame<SourceValue>[] frames(MethodNode m) {
        return frames.computeIfAbsent(m, k -> {
            try {
                return new Analyzer<>(new SourceInterpreter()).analyze(owners.get(m).name, m);
            } catch (AnalyzerException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** What the i-th argument of a call can be. */
    private Set<String> arg(MethodNode m, AbstractInsnNode call, int i, int depth) {
        Frame<SourceValue> frame = frames(m)[m.instructions.indexOf(call)];
        if (frame == null) return Set.of();
        String desc = call instanceof MethodInsnNode mi ? mi.desc : ((InvokeDynamicInsnNode) call).desc;
        return values(m, frame.getStack(frame.getStackSize() - Type.getArgumentTypes(desc).length + i), depth);
    }

    private Set<String> values(MethodNode m, SourceValue value, int depth) {
        Set<String> out = new LinkedHashSet<>();
        for (AbstractInsnNode source : value.insns) out.addAll(value(m, source, depth + 1));
        return out;
    }

    private Set<String> value(MethodNode m, AbstractInsnNode source, int depth) {
        if (depth > 12) return Set.of(hole("deep"));
        Frame<SourceValue> frame = frames(m)[m.instructions.indexOf(source)];
        if (source instanceof LdcInsnNode ldc) return Set.of(String.valueOf(ldc.cst));
        // null never names a key: concatenated it would make "null", which the code guards against
        if (source.getOpcode() == Opcodes.ACONST_NULL) return Set.of();
        if (source instanceof VarInsnNode load && load.getOpcode() <= Opcodes.ALOAD) {
            SourceValue local = frame.getLocal(load.var);
            if (local.insns.isEmpty()) return Set.of(parameter(m, load.var));
            Set<String> out = new LinkedHashSet<>();
            for (AbstractInsnNode store : local.insns) {
                Frame<SourceValue> at = frames(m)[m.instructions.indexOf(store)];
                out.addAll(values(m, at.getStack(at.getStackSize() - 1), depth));
            }
            return out;
        }
        if (source instanceof InvokeDynamicInsnNode indy && indy.bsmArgs.length > 0 && indy.bsmArgs[0] instanceof String recipe) {
            List<String> made = new ArrayList<>(List.of(""));
            int arg = 0;
            int constant = 1;
            for (char c : recipe.toCharArray()) {
                Set<String> pieces = c == '\u0001' ? arg(m, indy, arg++, depth)
                        : Set.of(c == '\u0002' ? String.valueOf(indy.bsmArgs[constant++]) : String.valueOf(c));
                List<String> next = new ArrayList<>();
                for (String head : made) for (String piece : pieces) if (next.size() < 500) next.add(head + piece);
                made = next;
            }
            return new LinkedHashSet<>(made);
        }
        if (source instanceof FieldInsnNode field && field.getOpcode() != Opcodes.PUTFIELD && field.getOpcode() != Opcodes.PUTSTATIC) {
            return field(field, depth);
        }
        if (source.getOpcode() == Opcodes.CHECKCAST) return values(m, frame.getStack(frame.getStackSize() - 1), depth);
        if (source.getOpcode() == Opcodes.AALOAD) {
            Set<String> out = new LinkedHashSet<>();
            for (AbstractInsnNode array : frame.getStack(frame.getStackSize() - 2).insns) out.addAll(array(m, array, depth));
            if (!out.isEmpty()) return out;
        }
        if (source instanceof MethodInsnNode call && Type.getReturnType(call.desc).getSort() == Type.OBJECT) {
            Set<String> out = returned(m, call, depth);
            if (!out.isEmpty()) return out;
            return Set.of(hole(call.owner.substring(call.owner.lastIndexOf('/') + 1) + "." + call.name));
        }
        return Set.of(hole("op" + source.getOpcode()));
    }

    /** A field: its constant, or what its class puts in it. */
    private Set<String> field(FieldInsnNode field, int depth) {
        ClassNode owner = classes.get(field.owner);
        if (owner == null) return Set.of(hole(field.name));
        for (FieldNode f : owner.fields) if (f.name.equals(field.name) && f.value instanceof String s) return Set.of(s);
        int put = field.getOpcode() == Opcodes.GETSTATIC ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD;
        Set<String> out = new LinkedHashSet<>();
        for (MethodNode m : owner.methods) {
            for (AbstractInsnNode insn : m.instructions) {
                if (insn instanceof FieldInsnNode p && p.getOpcode() == put && p.name.equals(field.name) && p.owner.equals(field.owner)) {
                    Frame<SourceValue> frame = frames(m)[m.instructions.indexOf(insn)];
                    if (frame != null) out.addAll(values(m, frame.getStack(frame.getStackSize() - 1), depth));
                }
            }
        }
        return out.isEmpty() ? Set.of(hole(field.name)) : out;
    }

    /** The strings an array of string constants is filled with, static or local. */
    private Set<String> array(MethodNode m, AbstractInsnNode source, int depth) {
        MethodNode in = m;
        AbstractInsnNode made = origin(m, source);
        if (made instanceof FieldInsnNode field && field.getOpcode() == Opcodes.GETSTATIC && classes.containsKey(field.owner)) {
            made = null;
            for (MethodNode init : classes.get(field.owner).methods) {
                for (AbstractInsnNode insn : init.instructions) {
                    if (insn instanceof FieldInsnNode p && p.getOpcode() == Opcodes.PUTSTATIC && p.name.equals(field.name)) {
                        Frame<SourceValue> frame = frames(init)[init.instructions.indexOf(insn)];
                        made = origin(init, frame.getStack(frame.getStackSize() - 1).insns.iterator().next());
                        in = init;
                    }
                }
            }
        }
        Set<String> out = new LinkedHashSet<>();
        if (made == null || made.getOpcode() != Opcodes.ANEWARRAY) return out;
        // the elements stored between the new array and its store into a field or local
        for (AbstractInsnNode insn = made.getNext(); insn != null && !(insn instanceof FieldInsnNode)
                && !(insn instanceof VarInsnNode v && v.getOpcode() == Opcodes.ASTORE); insn = insn.getNext()) {
            if (insn.getOpcode() == Opcodes.AASTORE) {
                Frame<SourceValue> frame = frames(in)[in.instructions.indexOf(insn)];
                out.addAll(values(in, frame.getStack(frame.getStackSize() - 1), depth));
            }
        }
        return out;
    }

    /** The instruction that made a value, through copies, casts and locals stored once. */
    private AbstractInsnNode origin(MethodNode m, AbstractInsnNode insn) {
        Frame<SourceValue> frame = frames(m)[m.instructions.indexOf(insn)];
        Set<AbstractInsnNode> from = null;
        if (insn.getOpcode() == Opcodes.DUP || insn.getOpcode() == Opcodes.CHECKCAST) {
            from = frame.getStack(frame.getStackSize() - 1).insns;
        } else if (insn instanceof VarInsnNode load && load.getOpcode() == Opcodes.ALOAD && frame.getLocal(load.var).insns.size() == 1) {
            AbstractInsnNode store = frame.getLocal(load.var).insns.iterator().next();
            Frame<SourceValue> at = frames(m)[m.instructions.indexOf(store)];
            from = at.getStack(at.getStackSize() - 1).insns;
        }
        return from == null || from.size() != 1 ? insn : origin(m, from.iterator().next());
    }

    /** What a method of the mod returns, its parameters filled from this call. */
    private Set<String> returned(MethodNode m, MethodInsnNode call, int depth) {
        MethodNode callee = null;
        for (ClassNode c = classes.get(call.owner); c != null && callee == null; c = classes.get(c.superName)) {
            for (MethodNode candidate : c.methods) {
                if (candidate.name.equals(call.name) && candidate.desc.equals(call.desc)) callee = candidate;
            }
        }
        Set<String> out = new LinkedHashSet<>();
        if (callee == null || (callee.access & Opcodes.ACC_ABSTRACT) != 0) return out;
        for (AbstractInsnNode insn : callee.instructions) {
            Frame<SourceValue> frame = frames(callee)[callee.instructions.indexOf(insn)];
            if (insn.getOpcode() != Opcodes.ARETURN || frame == null) continue;
            for (String made : values(callee, frame.getStack(frame.getStackSize() - 1), depth)) {
                out.addAll(bind(made, parameterTag(callee), index -> arg(m, call, index, depth)));
            }
        }
        return out;
    }

    private String parameterTag(MethodNode m) {
        return OPEN + "P " + owners.get(m).name + "." + m.name + m.desc + " ";
    }

    private String parameter(MethodNode m, int var) {
        int slot = (m.access & Opcodes.ACC_STATIC) != 0 ? 0 : 1;
        Type[] types = Type.getArgumentTypes(m.desc);
        for (int i = 0; i < types.length; slot += types[i].getSize(), i++) {
            if (slot == var) return parameterTag(m) + i + CLOSE;
        }
        return hole("local");
    }

    private static Set<String> bind(String made, String tag, java.util.function.IntFunction<Set<String>> argument) {
        int at = made.indexOf(tag);
        if (at < 0) return Set.of(made);
        int end = made.indexOf(CLOSE, at);
        Set<String> out = new LinkedHashSet<>();
        for (String value : argument.apply(Integer.parseInt(made.substring(at + tag.length(), end)))) {
            out.addAll(bind(made.substring(0, at) + value + made.substring(end + 1), tag, argument));
        }
        return out;
    }

    /** Puts in, for a parameter hole, what every caller of that method (or lambda) passes there. */
    private Set<String> expand(Set<String> made, int depth) {
        Set<String> out = new LinkedHashSet<>();
        for (String key : made) {
            int at = key.indexOf(OPEN + "P ");
            if (at < 0 || depth > 6) {
                out.add(key);
                continue;
            }
            String[] parts = key.substring(at + 3, key.indexOf(CLOSE, at)).split(" ");
            String owner = parts[0].substring(0, parts[0].lastIndexOf('.', parts[0].indexOf('(')));
            String name = parts[0].substring(owner.length() + 1, parts[0].indexOf('('));
            String desc = parts[0].substring(parts[0].indexOf('('));
            int index = Integer.parseInt(parts[1]);
            Set<String> values = new LinkedHashSet<>();
            for (ClassNode c : classes.values()) {
                for (MethodNode m : c.methods) {
                    for (AbstractInsnNode insn : m.instructions) {
                        if (insn instanceof MethodInsnNode call && call.name.equals(name) && call.desc.equals(desc)
                                && (call.owner.equals(owner) || extend(call.owner, owner))) {
                            values.addAll(arg(m, call, index, 0));
                        } else if (insn instanceof InvokeDynamicInsnNode indy && index < Type.getArgumentTypes(indy.desc).length) {
                            for (Object b : indy.bsmArgs) {
                                if (b instanceof Handle h && h.getOwner().equals(owner) && h.getName().equals(name) && h.getDesc().equals(desc)) {
                                    values.addAll(arg(m, indy, index, 0));
                                }
                            }
                        }
                    }
                }
            }
            Set<String> next = new LinkedHashSet<>();
            if (values.isEmpty()) values.add(hole("no caller of " + name));
            for (String value : values) next.add(key.substring(0, at) + value + key.substring(key.indexOf(CLOSE, at) + 1));
            out.addAll(expand(next, depth + 1));
        }
        return out;
    }

    private boolean extend(String sub, String sup) {
        for (ClassNode c = classes.get(sub); c != null; c = classes.get(c.superName)) {
            if (sup.equals(c.superName)) return true;
        }
        return false;
    }
}
