// Stand-in for Minecraft's PacketByteBuf: a plain byte buffer.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    /**
     * Fixed 1024 bytes; overflow throws, where a PacketByteBuf grows.
     */
    private final ByteBuffer buf = ByteBuffer.allocate(1024);

    public class_2540 writeByte(int b) { buf.put((byte) b); return this; }
    public byte readByte() { return buf.get(); }
    public class_2540 writeInt(int i) { buf.putInt(i); return this; }
    public int readInt() { return buf.getInt(); }

    public void method_52955(class_243 v) {
        buf.putDouble(v.field_1352).putDouble(v.field_1351).putDouble(v.field_1350);
    }

    public class_243 method_52996() { return new class_243(buf.getDouble(), buf.getDouble(), buf.getDouble()); }

    public class_2540 method_10812(class_2960 id) {
        byte[] text = id.toString().getBytes(StandardCharsets.UTF_8);
        // Int length prefix, where PacketByteBuf writes a VarInt.
        buf.putInt(text.length).put(text);
        return this;
    }

    public class_2960 method_10810() {
        byte[] text = new byte[buf.getInt()];
        buf.get(text);
        String[] parts = new String(text, StandardCharsets.UTF_8).split(":", 2);
        return class_2960.method_60655(parts[0], parts[1]);
    }

    /** Stand-in only: reads back what was written. */
    public void flip() { buf.flip(); }
}
