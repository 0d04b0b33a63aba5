/*
 * Runs one client-side grapple session at a time: firing a hook, simulating its flight and dangle,
 * attaching it to a block, then steering the player along the rope until detach or abort. The use
 * and attack input hooks, the per-tick entry and the travel hook all drive one shared instance.
 * doTick moves the state from IDLE to FLYING, then to DANGLING or an attached state, and the
 * travel hook runs the rope physics only in swing mode. Rope geometry lives in a RopeSegments
 * object, which is bound to the current world and player before each update. Start, end and
 * phase-sync packets mirror the state, and clearSession puts every session field back to its idle
 * default.
 */
package ignis.votivegrapple.state;

import ignis.votivegrapple.GrappleItem;
import ignis.votivegrapple.HookType;
import ignis.votivegrapple.client.sound.GrappleSounds;
import ignis.votivegrapple.net.GrappleNet;
import ignis.votivegrapple.physics.GrapplePhysics;
import ignis.votivegrapple.physics.RopeSegments;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

public final class GrappleController {

    /**
     * The single instance behind every static entry point, so all callers share one session.
     */
    private static final GrappleController INSTANCE = new GrappleController();

    private GrappleState state = GrappleState.IDLE;
    /**
     * Read when the hook lands, to choose the attached state and the mode byte sent with the start
     * packet.
     */
    private GrappleMode preferredMode = GrappleMode.SWING;

    private class_243 anchor = null;
    /**
     * Ticks the hook has flown, compared against flightMaxTicks to switch to dangling.
     */
    private int flightProgress = 0;

    /**
     * Captured at fire time; a different world or player on a later tick ends the session.
     */
    private class_1937 sessionWorld  = null;
    private class_1657 sessionPlayer = null;
    /**
     * Chest position from the previous tick, used to detect a jump farther than maxRope in one
     * tick.
     */
    private class_243  lastBody      = null;

    private class_243 hookPos = null;
    /**
     * Previous hook position, used with hookPos to interpolate the rendered hook between ticks.
     */
    private class_243 hookPrevPos = null;
    private class_243 hookVel = null;

    private final RopeSegments segs = new RopeSegments();

    /**
     * Tension from 0 to 1: it is 1 when the rope is fully taut and falls to 0 at five blocks of
     * slack, so freeSpan 8 with the chest 5.5 from the pivot gives slack 2.5 and taut 0.5.
     */
    private double  taut = 1.0;
    /**
     * Set by doApplyRope so that doTick does not refresh the rope and decay the inputs a second
     * time in the same tick.
     */
    private boolean segsUpdatedThisTick = false;
    /**
     * True between sendStart and sendEnd, so the end packet goes out at most once per attachment.
     */
    private boolean serverActive   = false;

    /**
     * Rope length paid out past the locked segments; reeling shortens it, descending lengthens it,
     * and zero means it has not been measured yet.
     */
    private double freeLen = 0.0;

    /**
     * Ticks of air steering left after a swing detach; cleared on landing or when another session
     * starts.
     */
    private int airControlTicks = 0;

    /**
     * Leash radius that keeps the dangling hook within reach of the muzzle.
     */
    private double lMax = 0.0;

    private HookType activeType = HookType.DEFAULT;

    private boolean webAbilityGranted = false;
    private boolean webMode = false;

    /**
     * Zero means no accessory hook; dropping to zero while an accessory session runs detaches it.
     */
    private int     accessoryHookCmd    = 0;
    private boolean sessionFromAccessory = false;

    private int clientTick = 0;
    /**
     * Starts far in the past so the first bare cast passes the four-tick cooldown.
     */
    private int lastBareCastTick = -1000;

    /**
     * The next three are smoothed 0-to-1 input levels; idleBlend rests at 1 when no input is held.
     */
    private double reelGain = 0.0;
    private double descentGain = 0.0;
    private double idleBlend = 1.0;
    private double reelFx = 0.0;

    /**
     * Phase ordinal last sent to the server, and the tick count since then, which paces repeated
     * syncs.
     */
    private byte    lastSentPhase     = 0;
    private int     syncStreamCounter = 0;

    private GrappleController() {}

    public static GrappleController get() { return INSTANCE; }

    public static void fire(class_310 client) { INSTANCE.doFire(client); }

    /**
     * Detaches first because doFire does nothing unless the state is IDLE.
     */
    public static void refire(class_310 client) {
        INSTANCE.doDetach();
        INSTANCE.doFire(client);
    }

    public static void detach() { INSTANCE.doDetach(); }

    /**
     * Returns true when the use input is consumed. Without web mode, an accessory hook must be
     * ready, and from IDLE a cast also needs the crosshair to hit nothing. A cast within four
     * ticks of the last one is swallowed without firing. DANGLING recasts by detaching and firing
     * again, and other states just consume the input.
     */
    public static boolean onUseInput() {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        if (player == null || client.field_1687 == null) return false;
        boolean web = isWebActive();
        if (!web && !INSTANCE.accessoryReady()) return false;
        switch (INSTANCE.state) {
            case IDLE -> {
                if (!web && !aimingAtNothing(client)) return false;
                if (!web && !INSTANCE.bareCastReady()) return true;
                INSTANCE.lastBareCastTick = INSTANCE.clientTick;
                INSTANCE.doFire(client);
                player.method_6104(class_1268.field_5808);
            }
            case DANGLING -> {
                if (!web && !INSTANCE.bareCastReady()) return true;
                INSTANCE.lastBareCastTick = INSTANCE.clientTick;
                INSTANCE.doDetach();
                INSTANCE.doFire(client);
                player.method_6104(class_1268.field_5808);
            }
            default -> {}
        }
        return true;
    }

    private boolean bareCastReady() {
        // Four-tick gap between bare casts: after a cast at tick 100, tick 103 is refused and tick
        // 104 is allowed.
        return clientTick - lastBareCastTick >= 4;
    }

    private static boolean aimingAtNothing(class_310 client) {
        class_239 hit = client.field_1765;
        // A null hit result counts as aiming at nothing, just like a miss.
        return hit == null || hit.method_17783() == class_239.class_240.field_1333;
    }

    public static boolean onAttackInput() { return INSTANCE.doAttackInput(); }

    public static boolean ownsAttack() { return INSTANCE.doOwnsAttack(); }

    public static void tick(class_310 client) { INSTANCE.doTick(client); }

    public static void reset() { INSTANCE.doReset(); }

    public static void forceOff() { INSTANCE.doForceOff(); }

    public static boolean isGrappling() { return INSTANCE.state != GrappleState.IDLE; }

    /**
     * True only in an attached state, and only for the session's own player in its own world.
     */
    public static boolean isDriving(class_1657 player) {
        return (INSTANCE.state == GrappleState.ATTACHED_REEL
                || INSTANCE.state == GrappleState.ATTACHED_SWING)
                && INSTANCE.sessionPlayer == player
                && INSTANCE.sessionWorld == player.method_37908();
    }

    public static void applyTravel(class_1657 player) { INSTANCE.doApplyTravel(player); }

    public static GrappleState state() { return INSTANCE.state; }

    /**
     * The 0.05 threshold ignores the tail of reelFx as it decays toward zero.
     */
    public static boolean isReeling() { return INSTANCE.reelFx > 0.05; }

    public static class_243 anchor() { return INSTANCE.anchor; }

    public static HookType activeType() { return INSTANCE.activeType; }

    public static void setWebAbility(boolean granted) {
        INSTANCE.webAbilityGranted = granted;
        // Revoking the ability also clears web mode, so isWebActive turns false at once.
        if (!granted) INSTANCE.webMode = false;
    }

    public static boolean webAbilityGranted() { return INSTANCE.webAbilityGranted; }

    public static boolean toggleWebMode() {
        if (!INSTANCE.webAbilityGranted) return false;
        INSTANCE.webMode = !INSTANCE.webMode;
        return INSTANCE.webMode;
    }

    public static boolean isWebActive() { return INSTANCE.webAbilityGranted && INSTANCE.webMode; }

    /**
     * A zero command ends the session only if it was started from the accessory; item and web
     * sessions keep going.
     */
    public static void setAccessoryHook(int cmd) {
        INSTANCE.accessoryHookCmd = cmd;
        if (cmd == 0 && INSTANCE.sessionFromAccessory
                && INSTANCE.state != GrappleState.IDLE) {
            INSTANCE.doDetach();
        }
    }

    private HookType accessoryType() { return HookType.byHandCmd(accessoryHookCmd); }

    /**
     * Both hands must be empty, and a null player is never free.
     */
    private static boolean handsFree(class_1657 p) {
        return p != null
                && p.method_6047().method_7960()
                && p.method_6079().method_7960();
    }

    private boolean accessoryReady() {
        class_1657 p = class_310.method_1551().field_1724;
        // Ready means a player exists, is not riding, has a hook type for the current command, and
        // has empty hands.
        return p != null && !p.method_5765() && accessoryType() != null && handsFree(p);
    }

    /**
     * Interpolates linearly from the previous to the current hook position by tickDelta. Without
     * both positions it falls back to the anchor, which is null when idle.
     */
    public static class_243 hookRenderPos(float tickDelta) {
        if (INSTANCE.hookPos == null || INSTANCE.hookPrevPos == null) return INSTANCE.anchor;
        return INSTANCE.hookPrevPos.method_1019(INSTANCE.hookPos.method_1020(INSTANCE.hookPrevPos)
                .method_1021(tickDelta));
    }

    public static List<class_243> pivots() { return INSTANCE.segs.points(); }

    public static double taut() { return INSTANCE.taut; }

    public static double lMax() { return INSTANCE.lMax; }

    /**
     * Offsets the eye by 0.40 along the look, 0.35 along the horizontal axis perpendicular to the
     * look, and 0.25 down. When looking straight up or down that cross product nearly vanishes, so
     * a fixed +X axis stands in.
     */
    public static class_243 muzzleFrom(class_243 eye, class_243 look) {
        class_243 right = look.method_1036(new class_243(0.0, 1.0, 0.0));
        right = right.method_1027() > 1.0e-6 ? right.method_1029() : new class_243(1.0, 0.0, 0.0);
        return eye
                .method_1019(look.method_1021(0.40))
                .method_1019(right.method_1021(0.35))
                .method_1023(0.0, 0.25, 0.0);
    }

    private static class_243 muzzleTick(class_1657 p) {
        // Uses a partial tick of 1.0, so the muzzle follows the full-tick look direction.
        return muzzleFrom(p.method_33571(), p.method_5828(1.0F));
    }

    /**
     * Starts a session only from IDLE. The hook type comes from web mode first, then from the
     * accessory, but only when no grapple item is held and the accessory is ready, and otherwise
     * from the player. The hook leaves the eye at travel speed along the look, and the rope is
     * seeded from hook to chest.
     */
    private void doFire(class_310 client) {
        class_1657 player = client.field_1724;
        if (player == null || client.field_1687 == null) return;
        if (state != GrappleState.IDLE) return;

        sessionFromAccessory = !isWebActive()
                && !GrappleItem.isHolding(player)
                && accessoryReady();
        activeType = isWebActive() ? HookType.WEB
                : sessionFromAccessory ? accessoryType()
                : HookType.resolve(player);
        HookType.Motion m = activeType.motion();

        class_243 eye = player.method_33571();
        hookPos = eye;
        hookPrevPos = eye;
        hookVel = player.method_5828(1.0F).method_1021(m.hookTravelSpeed());
        anchor = null;
        state = GrappleState.FLYING;
        airControlTicks = 0;
        flightProgress = 0;
        sessionWorld = client.field_1687;
        sessionPlayer = player;
        lastBody = chest(player);

        segs.bind(client.field_1687, player);
        segs.seed(hookPos, chest(player));

        GrappleSounds.shot(player, activeType.sounds());
        applyFireCooldown(player);
    }

    /**
     * Only item sessions put the held grapple on a ten-tick cooldown; the main hand is checked
     * before the off hand.
     */
    private void applyFireCooldown(class_1657 player) {
        if (isWebActive() || sessionFromAccessory) return;
        class_1799 hook = GrappleItem.matches(player.method_6047()) ? player.method_6047()
                : GrappleItem.matches(player.method_6079()) ? player.method_6079() : null;
        if (hook != null) player.method_7357().method_7906(hook.method_7909(), 10);
    }

    /**
     * Order matters: air control runs first, then the checks that can end the session return
     * early, so no state step or sync runs on a tick that ended it.
     */
    private void doTick(class_310 client) {
        clientTick++;
        tickAirControl(client);
        if (state != GrappleState.IDLE && sessionBroken(client)) {
            breakSession(client);
            return;
        }
        // An item session ends as soon as the grapple is no longer held; web and accessory
        // sessions skip this check.
        if (state != GrappleState.IDLE
                && !isWebActive() && !sessionFromAccessory
                && !GrappleItem.isHolding(client.field_1724)) {
            doDetach();
            return;
        }
        class_1657 player = client.field_1724;
        if (player == null || client.field_1687 == null) return;

        switch (state) {
            case DANGLING -> doTickDangle(client, player);
            case FLYING   -> doTickFlight(client, player);
            case ATTACHED_SWING, ATTACHED_REEL -> {
                // No rope step ran this tick: refresh the rope and let the inputs decay.
                if (!segsUpdatedThisTick) {
                    refreshRope(player);
                    descentGain = 0.0;
                    reelGain = 0.0;
                    idleBlend += (1.0 - idleBlend) * 0.15;
                }
                segsUpdatedThisTick = false;
            }
            default -> {}
        }

        // A phase change is synced at once and resets the counter. After that the same phase
        // repeats every 2 ticks while the hook moves and every 10 ticks while attached, such as at
        // counts 10, 20 and 30.
        byte cur = (byte) state.ordinal();
        if (cur != lastSentPhase) {
            GrappleNet.sendSync(cur, (byte) activeType.wireId(), posForPhase());
            lastSentPhase = cur;
            syncStreamCounter = 0;
        } else if (state != GrappleState.IDLE) {
            int interval = (state == GrappleState.FLYING || state == GrappleState.DANGLING) ? 2 : 10;
            if (++syncStreamCounter % interval == 0) {
                GrappleNet.sendSync(cur, (byte) activeType.wireId(), posForPhase());
            }
        }
    }

    /**
     * Also records this tick's chest position for the next check. With maxRope 40, a chest jump of
     * more than 40 blocks (squared distance above 1600) breaks the session.
     */
    private boolean sessionBroken(class_310 client) {
        class_1657 p = client.field_1724;
        if (p == null || client.field_1687 == null) return true;
        // Ends the session on a world or player change, when the player rides something, or when
        // the chest moves more than maxRope in one tick.
        if (sessionWorld != null && sessionWorld != client.field_1687) return true;
        if (sessionPlayer != null && sessionPlayer != p) return true;
        if (p.method_5765()) return true;
        class_243 body = chest(p);
        double jump = activeType.motion().maxRope();
        if (lastBody != null && body.method_1025(lastBody) > jump * jump) return true;
        lastBody = body;
        return false;
    }

    /**
     * When there is no network connection, neither the end nor the off sync packet is sent, and
     * the session just clears.
     */
    private void breakSession(class_310 client) {
        // End and off-sync packets are only sent while connected to a server.
        boolean live = client.method_1562() != null;
        airControlTicks = 0;
        doAbort(live, live);
    }

    /**
     * Reports the anchor while attached and the hook while it moves, with the zero vector when
     * idle or unset.
     */
    private class_243 posForPhase() {
        if (state == GrappleState.ATTACHED_SWING || state == GrappleState.ATTACHED_REEL) {
            return anchor != null ? anchor : class_243.field_1353;
        }
        if (state == GrappleState.FLYING || state == GrappleState.DANGLING) {
            return hookPos != null ? hookPos : class_243.field_1353;
        }
        return class_243.field_1353;
    }

    /**
     * Each tick adds gravity, then scales the velocity by the drag. The step segment is raycast
     * against blocks, ignoring the player, and a block hit attaches the hook at the hit point.
     */
    private void doTickFlight(class_310 client, class_1657 player) {
        if (hookPos == null || hookVel == null) return;

        HookType.Motion m = activeType.motion();
        flightProgress++;
        hookPrevPos = hookPos;
        hookVel = hookVel.method_1031(0.0, -m.hookGravity(), 0.0).method_1021(m.hookDrag());

        class_243 next = hookPos.method_1019(hookVel);
        class_3965 hit = client.field_1687.method_17742(new class_3959(
                hookPos, next,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player));

        if (hit.method_17783() == class_239.class_240.field_1332) {
            anchor = hit.method_17784();
            hookPos = anchor;
            hookPrevPos = anchor;
            onHookAttach(player, hit.method_17780());
            return;
        }

        hookPos = next;
        segs.bind(client.field_1687, player);
        segs.update(hookPos, chest(player));

        // The hook starts dangling once the rope reaches maxRope or the flight runs past
        // flightMaxTicks.
        if (segs.fullLength() >= m.maxRope() || flightProgress > m.flightMaxTicks()) {
            startDangle(player);
        }
    }

    /**
     * Freezes the leash at the current hook-to-muzzle distance, clamped to the rope range.
     */
    private void startDangle(class_1657 player) {
        class_243 muzzle = muzzleTick(player);
        lMax = clampRope(hookPos.method_1022(muzzle));
        state = GrappleState.DANGLING;
    }

    /**
     * Works like flight but uses dangleDrag and a leash to the muzzle; the hook can still attach
     * if it falls onto a block.
     */
    private void doTickDangle(class_310 client, class_1657 player) {
        if (hookPos == null || hookVel == null) return;

        HookType.Motion m = activeType.motion();
        class_243 muzzle = muzzleTick(player);

        hookPrevPos = hookPos;
        hookVel = hookVel.method_1031(0.0, -m.hookGravity(), 0.0).method_1021(m.dangleDrag());

        class_243 next = hookPos.method_1019(hookVel);
        class_3965 hit = client.field_1687.method_17742(new class_3959(
                hookPos, next,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player));

        if (hit.method_17783() == class_239.class_240.field_1332) {
            anchor = hit.method_17784();
            hookPos = anchor;
            onHookAttach(player, hit.method_17780());
            return;
        }

        hookPos = next;

        // Keep the dangling hook within lMax of the muzzle and drop its outward velocity.
        class_243 d = hookPos.method_1020(muzzle);
        double dist = d.method_1033();
        if (dist > lMax) {
            class_243 nrm = d.method_1021(1.0 / dist);
            hookPos = muzzle.method_1019(nrm.method_1021(lMax));
            double vr = hookVel.method_1026(nrm);
            if (vr > 0.0) hookVel = hookVel.method_1020(nrm.method_1021(vr));
        }

        segs.bind(client.field_1687, player);
        segs.update(hookPos, chest(player));
    }

    private static class_243 chest(class_1657 p) {
        // The feet position raised by half the player's height.
        return p.method_19538().method_1031(0.0, p.method_17682() * 0.5, 0.0);
    }

    /**
     * The closest rope pivot serves as the effective anchor for slack. Without an anchor or a
     * pivot, the rope counts as taut.
     */
    private void refreshRope(class_1657 p) {
        if (anchor == null) { taut = 1.0; return; }
        HookType.Motion m = activeType.motion();
        segs.bind(p.method_37908(), p);
        segs.update(anchor, chest(p));

        class_243 eff = segs.closest();
        if (eff == null) { taut = 1.0; return; }

        double dist = chest(p).method_1022(eff);
        double slack = freeSpan(m) - dist;
        taut = clamp01(1.0 - slack / 5.0);
    }

    /**
     * The free budget is maxRope minus the locked length, and never below minRope; freeLen is then
     * clamped into minRope up to that budget. With minRope 2, maxRope 30 and locked 25, the budget
     * is 5, so a freeLen of 8 gives 5.
     */
    private double freeSpan(HookType.Motion m) {
        double budget = Math.max(m.minRope(), m.maxRope() - segs.lockedLength());
        return Math.max(m.minRope(), Math.min(freeLen, budget));
    }

    /**
     * Pushes the anchor 0.08 out along the hit face's normal so it sits just outside the block,
     * then sends the start packet with a 20 * 60 tick limit.
     */
    private void onHookAttach(class_1657 player, class_2350 hitSide) {
        anchor = anchor.method_1019(vec(hitSide).method_1021(0.08));
        hookPos = anchor;
        hookPrevPos = anchor;
        state = attachedFor(preferredMode);
        player.method_7353(class_2561.method_43470("§aЗацеп"), true);
        GrappleSounds.attach(anchor, player, activeType.sounds());
        // The session lasts one minute at 20 ticks a second.
        GrappleNet.sendStart(anchor, modeByte(preferredMode),
                20 * 60, activeType.sounds().attach());
        serverActive = true;

        segs.bind(player.method_37908(), player);
        segs.rebindFar(anchor);
        class_243 eff = segs.closest();
        // The initial free length is the distance from the nearest pivot (or the anchor) to the
        // chest, clamped to the rope range.
        freeLen = clampRope((eff != null ? eff : anchor).method_1022(chest(player)));
        taut = 1.0;
        idleBlend = 1.0;
        segsUpdatedThisTick = false;
    }

    /**
     * Steers only while idle, for the local player, and in the air; landing or another player type
     * zeroes the countdown.
     */
    private void tickAirControl(class_310 client) {
        if (airControlTicks <= 0
                || state != GrappleState.IDLE) return;
        if (!(client.field_1724 instanceof class_746 cp)) { airControlTicks = 0; return; }
        if (cp.method_24828()) { airControlTicks = 0; return; }

        class_243 wishDir = GrapplePhysics.wishDir(cp.method_36454(),
                cp.field_3913.field_3905, cp.field_3913.field_3907);
        cp.method_18799(GrapplePhysics.airControl(cp.method_18798(), wishDir));
        airControlTicks--;
    }

    /**
     * Rope physics runs here only in swing mode; reel mode gets just the per-tick rope refresh in
     * doTick.
     */
    private void doApplyTravel(class_1657 p) {
        if (anchor == null || state != GrappleState.ATTACHED_SWING) return;
        doApplyRope(p);
    }

    private void doApplyRope(class_1657 p) {
        if (anchor == null || !(p instanceof class_746 cp)) return;

        // A zero freeLen means it was never measured, so it starts from the straight
        // anchor-to-chest distance.
        if (freeLen <= 0.0) freeLen = clampRope(anchor.method_1022(chest(p)));

        refreshRope(cp);
        segsUpdatedThisTick = true;

        HookType.Motion m = activeType.motion();
        class_243 body       = chest(cp);
        class_243 effAnchor  = segs.closest();
        if (effAnchor == null) effAnchor = anchor;
        double locked   = segs.lockedLength();
        double chestDist = body.method_1022(effAnchor);

        boolean reeling = cp.field_3913.field_3904;
        boolean descending = cp.field_3913.field_3903 && !cp.field_3913.field_3904;

        // reelGain eases toward 1 by reelRamp each tick and drops to 0 on release. With a ramp of
        // 0.25 it goes 0.25, then 0.4375. descentGain rises at descentRamp and decays at 0.3.
        reelGain = reeling ? reelGain + (1.0 - reelGain) * m.reelRamp() : 0.0;
        descentGain += ((descending ? 1.0 : 0.0) - descentGain) * (descending ? m.descentRamp() : 0.3);

        double brakeAccel = GrapplePhysics.brakeAccel(m);
        // The reel speed is capped by the speed that can still stop within the distance left
        // before minRope, so reeling brakes instead of overshooting; the negative sign means
        // shortening.
        double remain = Math.max(0.0, chestDist - m.minRope());
        double reelCmd = -Math.min(m.reelSpeed(),
                GrapplePhysics.stopSpeed(brakeAccel, remain)) * reelGain;
        boolean reelActive = reelGain > 0.001;

        if (reelActive) {
            // Reeling only shrinks freeLen, and never below 0.6 past the chest distance. With
            // freeLen 10, chestDist 6 and reelCmd -0.8, want is 6.6, rate is 1.3 and freeLen
            // becomes 8.7.
            double want = Math.max(m.minRope(), chestDist + 0.6);
            if (want < freeLen) {
                double rate = (-reelCmd) + 0.5;
                freeLen = Math.max(want, freeLen - rate);
            }
        }

        double budget = Math.max(m.minRope(), m.maxRope() - locked);
        if (descentGain > 0.001 && freeLen < budget) {
            // Descent slows within one block of the budget, since dBand shrinks below 1 there.
            double dBand = Math.min(1.0, budget - freeLen);
            freeLen = Math.min(budget, freeLen + m.descentRate() * descentGain * dBand);
        }

        double lFree = freeSpan(m);
        class_243 wishDir = GrapplePhysics.wishDir(cp.method_36454(),
                cp.field_3913.field_3905, cp.field_3913.field_3907);
        // Idle means no movement wish and neither of the two reel/descend input flags set.
        boolean idleNow = wishDir.method_1027() < 1.0e-9 && !cp.field_3913.field_3904 && !cp.field_3913.field_3903;
        idleBlend += ((idleNow ? 1.0 : 0.0) - idleBlend) * 0.15;
        reelFx += ((reelActive ? 1.0 : 0.0) - reelFx) * m.reelRamp();

        // The rope step returns the new velocity, which is both stored and applied as an immediate
        // move.
        class_243 v = GrapplePhysics.tickRope(body, effAnchor, cp.method_18798(), wishDir,
                lFree, reelCmd, reelActive, idleBlend, m);
        cp.method_18799(v);
        cp.method_5784(class_1313.field_6308, v);
        cp.field_6017 = 0.0F;
    }

    private static double clamp01(double x) { return x < 0.0 ? 0.0 : x > 1.0 ? 1.0 : x; }

    private static class_243 vec(class_2350 d) {
        return class_243.method_24954(d.method_10163());
    }

    /**
     * Always sends an off sync, even from IDLE. Only a swing detach flings the player and grants
     * 40 ticks of air control.
     */
    private void doDetach() {
        boolean wasAttached = state == GrappleState.ATTACHED_SWING;
        if (serverActive) {
            GrappleNet.sendEnd();
            serverActive = false;
        }
        GrappleNet.sendSync((byte) 0, (byte) activeType.wireId(), class_243.field_1353);

        class_310 client = class_310.method_1551();
        if (state != GrappleState.IDLE && client.field_1724 != null) {
            GrappleSounds.detach(client.field_1724, activeType.sounds());
            if (wasAttached) {
                class_243 launched = GrapplePhysics.launch(
                        client.field_1724.method_18798(),
                        client.field_1724.method_36454(),
                        activeType.motion());
                client.field_1724.method_18799(launched);
                airControlTicks = 40;
            }
        }

        clearSession();
    }

    /**
     * Ends without sound or launch; each flag separately allows the end packet and the off sync.
     */
    private void doAbort(boolean sendOff, boolean sendCosmetic) {
        if (sendOff && serverActive) GrappleNet.sendEnd();
        serverActive = false;
        if (sendCosmetic && state != GrappleState.IDLE) {
            GrappleNet.sendSync((byte) 0, (byte) activeType.wireId(), class_243.field_1353);
        }
        clearSession();
    }

    /**
     * Leaves airControlTicks, web mode, the accessory command and the cast-tick counters alone, so
     * callers handle those themselves.
     */
    private void clearSession() {
        state = GrappleState.IDLE;
        anchor = null;
        hookPos = null;
        hookPrevPos = null;
        hookVel = null;
        flightProgress = 0;
        freeLen = 0.0;
        lMax = 0.0;
        segs.clear();
        taut = 1.0;
        segsUpdatedThisTick = false;
        activeType = HookType.DEFAULT;
        sessionFromAccessory = false;
        reelFx = 0.0;
        descentGain = 0.0;
        reelGain = 0.0;
        idleBlend = 1.0;
        sessionWorld = null;
        sessionPlayer = null;
        lastBody = null;
        lastSentPhase = 0;
        syncStreamCounter = 0;
    }

    /**
     * The attack input belongs to the grapple only during a session that is web, accessory or
     * item-backed with the item held.
     */
    private boolean doOwnsAttack() {
        if (state == GrappleState.IDLE) return false;
        return isWebActive() || sessionFromAccessory
                || GrappleItem.isHolding(class_310.method_1551().field_1724);
    }

    private boolean doAttackInput() {
        if (!doOwnsAttack()) return false;
        doDetach();
        return true;
    }

    /**
     * A silent reset with no packets, which also forgets the accessory command.
     */
    private void doReset() {
        airControlTicks = 0;
        accessoryHookCmd = 0;
        doAbort(false, false);
    }

    /**
     * Skips the end packet but still sends the off sync if a session was running.
     */
    private void doForceOff() {
        if (state == GrappleState.IDLE) return;
        airControlTicks = 0;
        doAbort(false, true);
    }

    private static GrappleState attachedFor(GrappleMode mode) {
        return mode == GrappleMode.REEL ? GrappleState.ATTACHED_REEL : GrappleState.ATTACHED_SWING;
    }

    /**
     * Keeps a length within minRope and maxRope of the active hook type.
     */
    private double clampRope(double d) {
        HookType.Motion m = activeType.motion();
        return Math.max(m.minRope(), Math.min(m.maxRope(), d));
    }

    /**
     * Reel is sent as 0 and swing as 1.
     */
    private static byte modeByte(GrappleMode mode) {
        return (byte) (mode == GrappleMode.REEL ? 0 : 1);
    }
}
