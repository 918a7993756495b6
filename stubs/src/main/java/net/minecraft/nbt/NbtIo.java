/* Stand-in for Minecraft's NbtIo (plain stand-in written from the mod's callers). */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** The game's binary NBT: an id byte, an (empty) name, then the payload. */
public final class NbtIo {
    private NbtIo() {
    }

    /** write */
    public static void m_128941_(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(tag.m_7060_());
        output.writeUTF("");
        tag.m_6434_(output);
    }

    /** read */
    public static CompoundTag m_128928_(DataInput input) throws IOException {
        byte id = input.readByte();
        // A root end byte gives null here; the game reads it as an end tag and throws IOException,
        // since the root is then not a compound.
        if (id == Tag.TAG_END) return null;
        input.readUTF();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        return (CompoundTag) readPayload(id, input, 0);
    }

    private static Tag readPayload(byte id, DataInput input, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.m_128266_(input.readByte());
            case Tag.TAG_SHORT: return ShortTag.m_129258_(input.readShort());
            case Tag.TAG_INT: return IntTag.m_128679_(input.readInt());
            case Tag.TAG_LONG: return LongTag.m_128882_(input.readLong());
            case Tag.TAG_FLOAT: return FloatTag.m_128566_(input.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(input.readDouble());
            case Tag.TAG_STRING: return StringTag.m_129297_(input.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] data = new byte[input.readInt()];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[input.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = input.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[input.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = input.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte type = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(type, input, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte type;
                while ((type = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    compound.m_128365_(key, readPayload(type, input, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }
}
