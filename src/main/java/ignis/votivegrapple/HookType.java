/*
 * Each constant bundles the per-tick motion tuning and the three sounds of one hook type. The type
 * reaches the server as its ordinal through wireId. It is chosen either from an accessory command
 * number or from the grapple item in the player's hands.
 */
package ignis.votivegrapple;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3414;

/** The hook types. Their order is the type byte of the sync packet. */
public enum HookType {
    DEFAULT(new Motion(2.5, 0.03, 0.99, 0.9, 2.0, 30.0, 20, 0.8, 0.2, 0.3, 0.25, 0.04, 0.03, 0.5, 0.35),
            new Sounds(vanilla("entity.fishing_bobber.throw"), vanilla("entity.leash_knot.place"),
                    vanilla("entity.fishing_bobber.retrieve"))),
    /**
     * Compared with DEFAULT, WEB throws the hook faster (3.5 against 2.5 per tick) with less hook
     * gravity. It also has a longer maximum rope (48 against 30), a longer flight (24 against 20
     * ticks) and a faster reel (1.0 against 0.8).
     */
    WEB(new Motion(3.5, 0.02, 0.99, 0.9, 2.0, 48.0, 24, 1.0, 0.25, 0.35, 0.25, 0.05, 0.03, 0.6, 0.45),
            new Sounds(vanilla("item.crossbow.shoot"), vanilla("block.chain.place"),
                    vanilla("entity.leash_knot.break")));

    // Per tick. swingAccel is the keys' push on the rope; launchForward and launchUp the release boost.
    public record Motion(double hookTravelSpeed, double hookGravity, double hookDrag, double dangleDrag,
                         double minRope, double maxRope, int flightMaxTicks,
                         double reelSpeed, double reelRamp, double descentRate, double descentRamp,
                         double swingAccel, double idleDamp, double launchForward, double launchUp) {}

    public record Sounds(class_3414 shot, class_3414 attach, class_3414 detach) {}

    private final Motion motion;
    private final Sounds sounds;

    HookType(Motion motion, Sounds sounds) {
        this.motion = motion;
        this.sounds = sounds;
    }

    public Motion motion() { return motion; }

    public Sounds sounds() { return sounds; }

    public int wireId() { return ordinal(); }

    /** The type an accessory command selects; null reads as "accessory not ready". */
    public static HookType byHandCmd(int cmd) {
        // Only 1 and 2 name a type; 0 and every other number give null.
        return switch (cmd) {
            case 1 -> DEFAULT;
            case 2 -> WEB;
            default -> null;
        };
    }

    /**
     * The main hand wins when both hands hold a grapple. With none held the result is DEFAULT, so
     * this never returns null.
     */
    public static HookType resolve(class_1657 player) {
        if (player.method_6047().method_7909() instanceof GrappleItem item) return item.type();
        if (player.method_6079().method_7909() instanceof GrappleItem item) return item.type();
        return DEFAULT;
    }

    private static class_3414 vanilla(String path) { return class_3414.method_47908(class_2960.method_60656(path)); }
}
