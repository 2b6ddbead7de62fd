/*
 * A class transformer that patches a fixed set of classes to call ScaleHooks. Each class is
 * accepted only if its SHA-256 digest matches a stored value; otherwise loading fails. Each patch
 * counts its insertions and throws unless the count matches exactly, so unexpected bytecode is
 * rejected rather than partly patched. Patched classes are rewritten with recomputed stack sizes.
 */
package unnamed;

import cpw.mods.fml.relauncher.IClassTransformer;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class GuiScaleTransformer implements IClassTransformer, Opcodes
{
    private static final String HOOK = "fzo/scale/ScaleHooks";
    /**
     * Keys are the names passed to transform; classes not listed pass through unchanged.
     */
    private static final Map<String, String> HASHES = new HashMap<String, String>();

    static
    {
        HASHES.put("aum", "4b6c44a504fbd384b0e9cedf6041355663d1f22e436c4dc02ee2d9d20c891e6c");
        HASHES.put("auv", "99c700bb6238d37afe314b6c919a9737f2b5e35fcbdd16101930acdfda131f7e");
        HASHES.put("atc", "fa36a99a8a13d2475e42ec8bedbdec0b08da4d5951f8925e67971b0c9a6ce065");
        HASHES.put("avx", "06822a84602ed5dcba021bbba7afa24ec171a2441b46c6f1cd0592cb7d2372f3");
        HASHES.put("ast", "0c0f000ebe4ff905d3511342f059b8bb7bbe289ef6d5d602840f3f7c8a8cae10");
        HASHES.put("shedar.mods.ic2.nuclearcontrol.gui.controls.GuiHowlerAlarmListBox",
            "6ed48c7c713a714794957e9c58146e9bb9abca0ee61b27486fce0a622f25f96e");
    }

    static String hash(byte[] data)
    {
        // Returns lowercase hex with two characters per byte, which is 64 characters for SHA-256.
        try
        {
            StringBuilder value = new StringBuilder();
            for(byte item : MessageDigest.getInstance("SHA-256").digest(data))
                value.append(String.format("%02x", Integer.valueOf(item & 0xFF)));

            return value.toString();
        }
        catch(Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    static AbstractInsnNode next(AbstractInsnNode current)
    {
        // Skips pseudo-instructions such as labels, line numbers and frames, whose opcode is -1,
        // and returns null at the end of the list.
        for(current = current.getNext(); current != null && current.getOpcode() < 0; current = current.getNext())
            ;
        return current;
    }

    static AbstractInsnNode prev(AbstractInsnNode current)
    {
        for(current = current.getPrevious(); current != null && current.getOpcode() < 0; current = current.getPrevious())
            ;
        return current;
    }

    static InsnList loadThis()
    {
        InsnList list = new InsnList();
        list.add(new VarInsnNode(ALOAD, 0));
        return list;
    }

    public byte[] transform(String name, byte[] original)
    {
        // Null input, for a class with no bytes, is returned unchanged.
        if(original == null || !HASHES.containsKey(name))
            return original;

        String digest = hash(original);
        System.out.println("[FZO GUI Scale] input " + name + "=" + digest);
        if(!HASHES.get(name).equals(digest))
            throw new IllegalStateException("Unexpected GUI scale input " + name + ": " + digest);

        ClassNode node = new ClassNode();
        new ClassReader(original).accept(node, 0);
        int patched = 0;

        if(name.equals("aum"))
        {
            // Public fields with default values false and 0.0, which ScaleHooks reads and writes
            // reflectively.
            node.fields.add(new FieldNode(ACC_PUBLIC, "fzoCustom", "Z", null, null));
            node.fields.add(new FieldNode(ACC_PUBLIC, "fzoScaleX", "D", null, null));
            node.fields.add(new FieldNode(ACC_PUBLIC, "fzoScaleY", "D", null, null));
            // Before the constructor's RETURN, pushes this, argument 1 and the int arguments 2 and
            // 3, then calls resolution. Exactly one such return is required.
            for(MethodNode method : node.methods)
                if(method.name.equals("<init>") && method.desc.equals("(Last;II)V"))
                    for(AbstractInsnNode instruction : method.instructions.toArray())
                        if(instruction.getOpcode() == RETURN)
                        {
                            InsnList add = loadThis();
                            add.add(new VarInsnNode(ALOAD, 1));
                            add.add(new VarInsnNode(ILOAD, 2));
                            add.add(new VarInsnNode(ILOAD, 3));
                            add.add(new MethodInsnNode(INVOKESTATIC, HOOK, "resolution",
                                "(Ljava/lang/Object;Ljava/lang/Object;II)V"));
                            method.instructions.insertBefore(instruction, add);
                            ++patched;
                        }

            if(patched != 1)
                throw new IllegalStateException("ScaledResolution constructor shape");
        }
        else if(name.equals("auv"))
        {
            // The videoInit call is appended before the single RETURN of A_, so it runs after the
            // screen's own setup.
            for(MethodNode method : node.methods)
                if(method.name.equals("A_") && method.desc.equals("()V"))
                    for(AbstractInsnNode instruction : method.instructions.toArray())
                        if(instruction.getOpcode() == RETURN)
                        {
                            InsnList add = loadThis();
                            add.add(new MethodInsnNode(INVOKESTATIC, HOOK, "videoInit", "(Ljava/lang/Object;)V"));
                            method.instructions.insertBefore(instruction, add);
                            ++patched;
                        }

            if(patched != 1)
                throw new IllegalStateException("Video settings init shape");
        }
        else if(name.equals("ast"))
        {
            int resetCalls = 0;
            int nativeCalls = 0;
            for(MethodNode method : node.methods)
            {
                // reset is called before the RETURN of resetSettings, once.
                if(method.name.equals("resetSettings") && method.desc.equals("()V"))
                    for(AbstractInsnNode instruction : method.instructions.toArray())
                        if(instruction.getOpcode() == RETURN)
                        {
                            method.instructions.insertBefore(instruction,
                                new MethodInsnNode(INVOKESTATIC, HOOK, "reset", "()V"));
                            ++resetCalls;
                        }

                // nativeOption is inserted at the very start of this method and receives argument
                // 1, so it runs before the method's own handling.
                if(method.name.equals("a") && method.desc.equals("(Lasv;I)V"))
                {
                    InsnList add = new InsnList();
                    add.add(new VarInsnNode(ALOAD, 1));
                    add.add(new MethodInsnNode(INVOKESTATIC, HOOK, "nativeOption",
                        "(Ljava/lang/Object;)V"));
                    method.instructions.insert(add);
                    ++nativeCalls;
                }
            }

            if(resetCalls != 1 || nativeCalls != 1)
                throw new IllegalStateException("Settings reset shape");
        }
        else if(name.equals("atc"))
        {
            for(MethodNode method : node.methods)
                if(method.name.equals("a") && method.desc.equals("(II)Latt;"))
                    for(AbstractInsnNode instruction : method.instructions.toArray())
                    {
                        // Targets each IDIV whose divisor is local 4. Local 3 and an axis constant
                        // are pushed, and the IDIV becomes divide(value, divisor, local 3, axis).
                        // The first match uses axis 0 and the second axis 1; exactly two matches
                        // are required.
                        if(instruction.getOpcode() != IDIV || !(prev(instruction) instanceof VarInsnNode)
                            || prev(instruction).getOpcode() != ILOAD
                            || ((VarInsnNode)prev(instruction)).var != 4)
                            continue;

                        InsnList add = new InsnList();
                        add.add(new VarInsnNode(ALOAD, 3));
                        add.add(new InsnNode(patched == 0 ? ICONST_0 : ICONST_1));
                        method.instructions.insertBefore(instruction, add);
                        method.instructions.set(instruction, new MethodInsnNode(INVOKESTATIC, HOOK,
                            "divide", "(IILjava/lang/Object;I)I"));
                        ++patched;
                    }

            if(patched != 2)
                throw new IllegalStateException("Chat hit coordinates shape");
        }
        else
        {
            // The class avx is matched on a draw descriptor of (FII)V; all the other listed
            // classes use (Minecraft, int, int).
            String draw = name.equals("avx") ? "(FII)V" : "(Lnet/minecraft/client/Minecraft;II)V";
            for(MethodNode method : node.methods)
                if(method.name.equals("a") && method.desc.equals(draw))
                    for(AbstractInsnNode instruction : method.instructions.toArray())
                    {
                        if(!(instruction instanceof MethodInsnNode))
                            continue;

                        MethodInsnNode call = (MethodInsnNode)instruction;
                        if(!call.owner.equals("aum") || !call.name.equals("e") || !call.desc.equals("()I"))
                            continue;

                        AbstractInsnNode load = prev(instruction);
                        AbstractInsnNode operation = next(instruction);
                        if(!(load instanceof VarInsnNode) || load.getOpcode() != ALOAD
                            || operation.getOpcode() != IMUL)
                            throw new IllegalStateException("Scale multiplication shape");

                        InsnList add = new InsnList();
                        add.add(new VarInsnNode(ALOAD, ((VarInsnNode)load).var));
                        // Even matches use the horizontal axis (0), odd matches the vertical axis (1).
                        add.add(new InsnNode(patched % 2 == 0 ? ICONST_0 : ICONST_1));
                        method.instructions.insertBefore(operation, add);
                        method.instructions.set(operation, new MethodInsnNode(INVOKESTATIC, HOOK, "multiply",
                            "(IILjava/lang/Object;I)I"));
                        ++patched;
                    }

            if(patched != 4)
                throw new IllegalStateException("Scale viewport/scissor shape: " + name + " " + patched);
        }

        // COMPUTE_MAXS recomputes the maximum stack size, since the inserted code pushes up to two
        // extra values.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
