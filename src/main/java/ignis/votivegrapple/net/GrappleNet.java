/*
 * Defines and sends the three client-to-server messages of a grapple session. The sync carries
 * phase, type and position, the start carries the anchor and attach details, and the end is empty.
 * register must run before any send, which VotiveGrappleClient does at start-up. Each public send
 * wrapper builds its payload and hands it to send.
 */
package ignis.votivegrapple.net;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class GrappleNet {

    private GrappleNet() {}

    /**
     * phase is a GrappleState ordinal, with 0 for off, and type is a HookType wireId.
     */
    public record SyncPayload(byte phase, byte type, class_243 pos) implements class_8710 {
        public static final class_8710.class_9154<SyncPayload> ID = new class_8710.class_9154<>(id("sync"));
        /**
         * The writer and reader must keep the same order, two bytes then the position, or every
         * field after the first mismatch shifts.
         */
        public static final class_9139<class_9129, SyncPayload> CODEC = class_9139.method_56438(
                (p, buf) -> buf.writeByte(p.phase).writeByte(p.type).method_52955(p.pos),
                buf -> new SyncPayload(buf.readByte(), buf.readByte(), buf.method_52996()));

        @Override
        public class_8710.class_9154<SyncPayload> method_56479() { return ID; }
    }

    public record StartPayload(class_243 anchor, byte mode, int durTicks, class_2960 attachSound)
            implements class_8710 {
        public static final class_8710.class_9154<StartPayload> ID = new class_8710.class_9154<>(id("start"));
        public static final class_9139<class_9129, StartPayload> CODEC = class_9139.method_56438(
                (p, buf) -> {
                    buf.method_52955(p.anchor);
                    // The attach sound travels as its id, and the reader takes the fields back in
                    // this same order: anchor, mode, duration, id.
                    buf.writeByte(p.mode).writeInt(p.durTicks).method_10812(p.attachSound);
                },
                buf -> new StartPayload(buf.method_52996(), buf.readByte(), buf.readInt(), buf.method_10810()));

        @Override
        public class_8710.class_9154<StartPayload> method_56479() { return ID; }
    }

    public record EndPayload() implements class_8710 {
        public static final EndPayload INSTANCE = new EndPayload();
        public static final class_8710.class_9154<EndPayload> ID = new class_8710.class_9154<>(id("end"));
        /**
         * Writes nothing and always decodes to the shared INSTANCE.
         */
        public static final class_9139<class_9129, EndPayload> CODEC = class_9139.method_56431(INSTANCE);

        @Override
        public class_8710.class_9154<EndPayload> method_56479() { return ID; }
    }

    public static void register() {
        // Only the client-to-server direction is registered; nothing here receives these payloads.
        PayloadTypeRegistry.playC2S().register(SyncPayload.ID, SyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StartPayload.ID, StartPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(EndPayload.ID, EndPayload.CODEC);
    }

    public static void sendSync(byte phase, byte type, class_243 pos) { send(new SyncPayload(phase, type, pos)); }

    public static void sendStart(class_243 anchor, byte mode, int durTicks, class_3414 attachSound) {
        send(new StartPayload(anchor, mode, durTicks, attachSound.method_14833()));
    }

    public static void sendEnd() { send(EndPayload.INSTANCE); }

    private static void send(class_8710 payload) {
        // Nothing goes out while the client is not connected.
        if (class_310.method_1551().method_1562() != null) ClientPlayNetworking.send(payload);
    }

    /**
     * Ids sit in the votivegrapple namespace, for example votivegrapple:sync.
     */
    private static class_2960 id(String path) { return class_2960.method_60655("votivegrapple", path); }
}
