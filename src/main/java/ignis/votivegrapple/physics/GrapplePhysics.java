package ignis.votivegrapple.physics;

import ignis.votivegrapple.HookType;

import net.minecraft.class_243;

public final class GrapplePhysics {

    // The game's gravity and air drag per tick.
    private static final double GRAVITY = 0.08;
    private static final double AIR_DRAG = 0.98;
    // Air control after a launch pushes up to this horizontal speed along the keys, and no further.
    private static final double AIR_ACCEL = 0.02;
    private static final double AIR_MAX_SPEED = 0.35;

    private GrapplePhysics() {}

    /** Movement keys turned by yaw as the game turns them: yaw 0 is +Z, positive sideways is left. */
    public static class_243 wishDir(float yaw, float forward, float sideways) {
        class_243 in = new class_243(sideways, 0.0, forward);
        if (in.method_1027() > 1.0) in = in.method_1029();
        double rad = Math.toRadians(yaw), sin = Math.sin(rad), cos = Math.cos(rad);
        return new class_243(in.field_1352 * cos - in.field_1350 * sin, 0.0,
                in.field_1350 * cos + in.field_1352 * sin);
    }

    public static class_243 airControl(class_243 vel, class_243 wishDir) {
        double along = vel.method_1026(wishDir);
        double push = Math.max(0.0, Math.min(AIR_ACCEL, AIR_MAX_SPEED - along));
        return vel.method_1019(wishDir.method_1021(push));
    }

    /** Reeling brakes as fast as it ramps up. */
    public static double brakeAccel(HookType.Motion m) { return m.reelSpeed() * m.reelRamp(); }

    /** The highest speed from which accel stops within remain blocks. */
    public static double stopSpeed(double accel, double remain) {
        return remain <= 0.0 ? 0.0 : Math.sqrt(2.0 * accel * remain);
    }

    public static class_243 tickRope(class_243 body, class_243 anchor, class_243 vel, class_243 wishDir,
                                     double lFree, double reelCmd, boolean reelActive, double idleBlend,
                                     HookType.Motion m) {
        class_243 v = vel.method_1031(0.0, -GRAVITY, 0.0).method_1021(AIR_DRAG)
                .method_1019(wishDir.method_1021(m.swingAccel()))
                .method_1021(1.0 - m.idleDamp() * idleBlend);

        class_243 rel = body.method_1020(anchor);
        double dist = rel.method_1033();
        if (dist < 1.0e-9) return v;
        class_243 out = rel.method_1021(1.0 / dist);
        double vr = v.method_1026(out);

        // Reeling sets the speed along the rope; reelCmd is negative toward the anchor.
        if (reelActive) {
            v = v.method_1019(out.method_1021(reelCmd - vr));
            vr = reelCmd;
        }
        // Within lFree the body falls freely. At or past it the rope takes the outward speed and
        // pulls the body back to lFree, so it swings instead of falling away.
        if (dist >= lFree) {
            if (vr > 0.0) v = v.method_1020(out.method_1021(vr));
            v = v.method_1019(out.method_1021(lFree - dist));
        }
        return v;
    }

    public static class_243 launch(class_243 vel, float yaw, HookType.Motion m) {
        double rad = Math.toRadians(yaw);
        return vel.method_1031(-Math.sin(rad) * m.launchForward(), m.launchUp(),
                Math.cos(rad) * m.launchForward());
    }
}
