/*
 * Drives GrappleController through the tick listener that VotiveGrappleClient registers, and
 * checks its states, sent payloads, sounds and render queries. The controller keeps its state
 * between tests, so setUp resets it, clears the web ability and waits out the cast gate. tick
 * plays the game's part each tick: the player's travel, then the end of the client tick.
 */
package ignis.votivegrapple.state;

import static ignis.votivegrapple.state.GrappleController.*;
import static ignis.votivegrapple.state.GrappleState.*;
import static org.junit.jupiter.api.Assertions.*;

import ignis.votivegrapple.GrappleItem;
import ignis.votivegrapple.HookType;
import ignis.votivegrapple.client.VotiveGrappleClient;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.*;
import org.junit.jupiter.api.*;

class GrappleControllerTest {

    static final class_310 C = class_310.method_1551();
    static final List<class_8710> SENT = ClientPlayNetworking.SENT;
    static final GrappleItem HOOK = new GrappleItem(new class_1792.class_1793(), HookType.DEFAULT);
    static final HookType.Sounds SOUNDS = HookType.DEFAULT.sounds();
    static final String OFF = "SyncPayload[phase=0, type=0, pos=(0.00, 0.00, 0.00)]";

    final class_638 world = new class_638();
    final class_746 player = new class_746(world);

    /**
     * Runs once, so the tick listener is registered once; a second registration would tick the
     * controller twice per tick.
     */
    @BeforeAll
    static void start() { new VotiveGrappleClient().onInitializeClient(); }

    @BeforeEach
    void setUp() {
        // A wall 8 blocks ahead of a connected player who holds a grapple.
        for (int x = -4; x <= 4; x++) {
            // Blocks at z 8 for x -4..4 and y 60..80. From (0.5, 64, 0.5), looking 30 degrees up,
            // a cast meets this wall.
            for (int y = 60; y <= 80; y++) world.placeBlock(x, y, 8);
        }
        C.field_1687 = world;
        C.field_1724 = player;
        C.field_1765 = null;
        C.networkHandler = new class_634();
        hold(HOOK);
        reset();
        setWebAbility(false);
        tick(4); // past the cast gate of an earlier test
        place();
    }

    void hold(class_1792 item) { player.mainHand = item == null ? class_1799.field_8037 : new class_1799(item); }

    /**
     * Every cast starts the same way: feet at (0.5, 64, 0.5), no velocity, yaw 0 facing +Z toward
     * the wall, pitch -30, and no recorded sends or sounds.
     */
    void place() {
        player.setPos(new class_243(0.5, 64.0, 0.5));
        player.method_18799(class_243.field_1353);
        player.setAngles(0.0F, -30.0F);
        SENT.clear();
        world.sounds.clear();
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Travel comes first, then the end-of-tick listener; the first branch does what
            // PlayerEntityMixin does inside the player's travel.
            if (isDriving(player)) applyTravel(player);
            else player.method_6091(class_243.field_1353);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(C);
        }
    }

    void fly() { while (state() == FLYING) tick(1); }

    /**
     * A fresh cast is flown until the hook leaves FLYING, then sends and sounds are cleared so
     * later checks see only what follows.
     */
    void attach() {
        place();
        fire(C);
        fly();
        SENT.clear();
        world.sounds.clear();
    }

    double rope() { return anchor().method_1022(player.method_19538().method_1031(0.0, 0.9, 0.0)); }

    List<String> sent() { return SENT.stream().map(Object::toString).toList(); }

    @Test
    void fireFliesThenAttachesOffTheHitFace() {
        fire(C);
        tick(1);
        assertEquals(FLYING, state());
        fly();
        assertEquals(ATTACHED_SWING, state());
        // The wall face is at z 8, and the anchor sits 0.08 off it on the player's side.
        assertEquals(7.92, anchor().field_1350, 1e-9);
        assertEquals("§aЗацеп", player.overlay.getString());
        assertEquals(SOUNDS.attach(), world.sounds.get(1).sound());
        assertEquals(anchor().toString(), world.sounds.get(1).pos().toString());
        assertEquals(1, sent().stream().filter(p -> p.equals("StartPayload[anchor=" + anchor()
                + ", mode=1, durTicks=1200, attachSound=minecraft:entity.leash_knot.place]")).count());
    }

    @Test
    void flightThatHitsNothingDanglesWithinLMax() {
        // Facing away from the wall nothing is hit, so after flightMaxTicks plus one tick the hook
        // dangles, held within lMax of the muzzle.
        player.setAngles(180.0F, -10.0F);
        fire(C);
        tick(HookType.DEFAULT.motion().flightMaxTicks() + 1);
        assertEquals(DANGLING, state());
        tick(10);
        class_243 muzzle = muzzleFrom(player.method_33571(), player.method_5828(1.0F));
        assertTrue(muzzle.method_1022(hookRenderPos(1.0F)) <= lMax() + 1e-9);
    }

    @Test
    void useInputCastsBareOnlyWhenReadyAndPastTheGate() {
        hold(null);
        assertFalse(onUseInput());
        setAccessoryHook(1);
        C.field_1765 = new class_3965(class_243.field_1353, class_2350.field_11043, false);
        // A ready accessory still declines while a block hit is set on the client.
        assertFalse(onUseInput());
        C.field_1765 = null;
        player.offHand = new class_1799(HOOK);
        assertFalse(onUseInput());
        player.offHand = class_1799.field_8037;
        player.setAngles(180.0F, 0.0F);
        assertTrue(onUseInput());
        detach();
        // Right after detach a press is consumed but casts nothing; four ticks later it casts
        // again.
        assertTrue(onUseInput()); // consumed by the gate
        assertEquals(IDLE, state());
        tick(4);
        assertTrue(onUseInput());
        fly();
        // A press after the flight has ended recasts: the state is FLYING again and the hook
        // starts at the eye.
        assertTrue(onUseInput());
        assertEquals(FLYING, state());
        assertEquals(player.method_33571().toString(), hookRenderPos(1.0F).toString());
    }

    @Test
    void swingTravelHoldsTheRopeReelsInAndPaysOut() {
        attach();
        double start = rope();
        tick(10);
        assertEquals(start, rope(), 0.2);
        // field_3904, the flag the example prints as jump held, reels in more than 2 blocks over
        // 10 ticks.
        player.field_3913.field_3904 = true;
        tick(10);
        assertTrue(isReeling());
        double reeled = rope();
        assertTrue(reeled < start - 2.0);
        player.field_3913.field_3904 = false;
        // field_3903 lets rope out, and field_6017, set to 3, is back at 0 while attached.
        player.field_3913.field_3903 = true;
        player.field_6017 = 3.0F;
        tick(20);
        assertTrue(rope() > reeled + 1.0);
        assertEquals(0.0F, player.field_6017);
    }

    @Test
    void attackDetachesWithLaunchThenAirControlUntilLanding() {
        assertFalse(onAttackInput());
        attach();
        class_243 before = player.method_18798();
        assertTrue(onAttackInput());
        // Detach sends the end message first, then the off sync.
        assertEquals(List.of("EndPayload[]", OFF), sent());
        assertEquals(SOUNDS.detach(), world.sounds.get(0).sound());
        class_243 boost = player.method_18798().method_1020(before);
        assertEquals(HookType.DEFAULT.motion().launchUp(), boost.field_1351, 1e-9);
        player.method_18799(class_243.field_1353);
        player.field_3913.field_3907 = 1.0F; // left, +X at yaw 0
        tick(1);
        // With no velocity and the left key only, airControl pushes min(0.02, 0.35 - 0) = 0.02
        // along +X.
        assertEquals(0.02, player.method_18798().field_1352, 1e-9);
        player.onGround = true;
        tick(1);
        // Once on the ground that push stops and x only decays, by 0.91 in one tick.
        assertEquals(0.02 * 0.91, player.method_18798().field_1352, 1e-9);
    }

    @Test
    void sessionEndsOnLettingGoAndAbortsSilentlyWhenBroken() {
        fire(C);
        assertTrue(player.method_7357().method_7904(HOOK));
        hold(null);
        // Letting go of the grapple ends the session with the detach sound, the second sound
        // recorded.
        tick(1);
        assertEquals(SOUNDS.detach(), world.sounds.get(1).sound());
        hold(HOOK);
        attach();
        C.field_1687 = new class_638();
        tick(1);
        // A world change ends the session with the end message and the off sync.
        assertEquals(List.of("EndPayload[]", OFF), sent());
        C.field_1687 = world;
        attach();
        C.networkHandler = null;
        player.riding = true;
        tick(1);
        // Riding ends it too, and with no network handler nothing is sent.
        assertEquals(IDLE, state());
        assertTrue(SENT.isEmpty());
        player.riding = false;
        attach();
        // Moving 31 blocks back puts the player over 38 blocks from the anchor, past DEFAULT's
        // maxRope of 30, and the session aborts without a sound.
        player.setPos(player.method_19538().method_1031(0.0, 0.0, -31.0));
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(C);
        assertEquals(IDLE, state());
        assertTrue(world.sounds.isEmpty());
    }

    @Test
    void webModeWorksOnlyWhileGranted() {
        // Web mode toggles only while the ability is granted. With it on, a bare-hand cast uses
        // WEB, and revoking the ability turns web mode off.
        assertFalse(toggleWebMode());
        setWebAbility(true);
        assertTrue(toggleWebMode());
        hold(null);
        assertTrue(onUseInput());
        tick(1);
        assertEquals(HookType.WEB, activeType());
        setWebAbility(false);
        assertFalse(isWebActive());
    }

    @Test
    void accessoryCastsHandsFreeAndEndsOnlyItsOwnSession() {
        hold(null);
        setAccessoryHook(2);
        // Accessory command 2 casts WEB with empty hands, and command 0 ends that session at once.
        assertTrue(onUseInput());
        tick(1);
        assertEquals(HookType.WEB, activeType());
        setAccessoryHook(0);
        assertEquals(IDLE, state());
        hold(HOOK);
        setAccessoryHook(1);
        fire(C);
        setAccessoryHook(0);
        // A session started from the held item survives command 0.
        assertEquals(FLYING, state());
    }

    @Test
    void resetSendsNothingAndForceOffOnlyTheOffSync() {
        setAccessoryHook(1);
        attach();
        reset();
        assertEquals(IDLE, state());
        assertTrue(SENT.isEmpty());
        hold(null);
        assertFalse(onUseInput()); // the accessory command is gone
        hold(HOOK);
        attach();
        forceOff();
        assertEquals(List.of(OFF), sent());
    }

    @Test
    void syncGoesOutOnPhaseChangeThenEvery2ndOr10thTick() {
        fire(C);
        List<String> syncs = new ArrayList<>();
        for (int t = 1; t <= 25; t++) {
            SENT.clear();
            tick(1);
            for (String p : sent()) if (p.startsWith("Sync")) syncs.add(t + ":" + p.charAt(18));
        }
        // Phase changes send at once (tick 1 FLYING, tick 4 ATTACHED_SWING). Between changes, a
        // sync goes out every 2nd tick while flying (tick 3) and every 10th tick while attached
        // (ticks 14 and 24).
        assertEquals(List.of("1:1", "3:1", "4:3", "14:3", "24:3"), syncs);
    }

    @Test
    void renderQueriesFollowTheHookThePivotsAndTheSlack() {
        fire(C);
        tick(1);
        class_243 a = hookRenderPos(1.0F);
        tick(1);
        class_243 mid = a.method_1019(hookRenderPos(1.0F)).method_1021(0.5);
        // hookRenderPos interpolates: at 0.5 it is the midpoint of the last two ticks' hook
        // positions.
        assertEquals(0.0, mid.method_1022(hookRenderPos(0.5F)), 1e-9);
        fly();
        assertEquals(1.0, taut());
        assertTrue(pivots().isEmpty());
        // A block at (0, 66, 4) between the player and the anchor adds one pivot.
        world.placeBlock(0, 66, 4);
        tick(1);
        assertEquals(1, pivots().size());
        assertTrue(taut() < 1.0); // the free length now runs from the pivot, closer than before
    }
}
