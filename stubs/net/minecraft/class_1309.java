// Stand-in for Minecraft's LivingEntity: the two hands and a plain fall.
package net.minecraft;

public class class_1309 extends class_1297 {
    public class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;

    public class_1309(class_1937 world) { super(world); }

    public class_1799 method_6047() { return mainHand; }
    public class_1799 method_6079() { return offHand; }
    public void method_6104(class_1268 hand) {}

    public void method_6091(class_243 input) {
        // Gravity and air drag as the game applies them, with no collisions.
        method_18799(method_18798().method_1031(0.0, -0.08, 0.0).method_18805(0.91, 0.98, 0.91));
        method_5784(class_1313.field_6308, method_18798());
    }
}
