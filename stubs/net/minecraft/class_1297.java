// Stand-in for Minecraft's Entity: position, velocity and look as the game
// keeps them, and a plain move without collisions.
package net.minecraft;

public class class_1297 {
    protected class_1937 world;
    protected class_243 pos = class_243.field_1353;
    protected class_243 velocity = class_243.field_1353;
    protected float yaw, pitch;
    public float field_6017;
    public boolean onGround, riding;

    public class_1297(class_1937 world) { this.world = world; }

    public class_1937 method_37908() { return world; }
    public class_243 method_19538() { return pos; }
    public void setPos(class_243 pos) { this.pos = pos; }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public float method_36454() { return yaw; }
    public void setAngles(float yaw, float pitch) { this.yaw = yaw; this.pitch = pitch; }
    public float method_17682() { return 1.8F; }
    public class_243 method_33571() { return pos.method_1031(0.0, 1.62, 0.0); }
    public boolean method_5765() { return riding; }
    public boolean method_24828() { return onGround; }
    public void method_5784(class_1313 type, class_243 movement) { pos = pos.method_1019(movement); }

    public class_243 method_5828(float tickDelta) {
        // The game's look vector: yaw 0 faces +Z, positive pitch looks down.
        double p = Math.toRadians(pitch), y = Math.toRadians(-yaw);
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }
}
