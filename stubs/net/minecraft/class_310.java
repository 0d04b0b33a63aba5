// Stand-in for Minecraft's MinecraftClient: the player, the world, the
// crosshair target and the network handler (null while not connected).
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public class_239 field_1765;
    public class_634 networkHandler;

    public static class_310 method_1551() { return INSTANCE; }

    public class_634 method_1562() { return networkHandler; }
}
