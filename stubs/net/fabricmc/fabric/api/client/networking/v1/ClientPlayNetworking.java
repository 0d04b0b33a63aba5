// Stand-in for Fabric API's ClientPlayNetworking: send encodes a payload with the codec registered
// for its id and keeps what the server would read back. No server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    /** Stand-in only: each payload sent, as decoded again from its bytes. */
    public static final List<class_8710> SENT = new ArrayList<>();

    private ClientPlayNetworking() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(class_8710 payload) {
        if (class_310.method_1551().method_1562() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_9139 codec = PayloadTypeRegistry.playC2S().codecs.get(payload.method_56479());
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        buf.flip();
        SENT.add((class_8710) codec.decode(buf));
    }
}
