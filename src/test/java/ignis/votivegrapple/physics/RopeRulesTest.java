/*
 * Checks the rope rules without the game running. It covers wrapping and unwrapping around a block
 * edge, tickRope's hold, free fall and reel, the stopping speed, and how a hook type is chosen.
 */
package ignis.votivegrapple.physics;

import static ignis.votivegrapple.HookType.*;
import static org.junit.jupiter.api.Assertions.*;

import ignis.votivegrapple.GrappleItem;

import net.minecraft.*;
import org.junit.jupiter.api.Test;

class RopeRulesTest {

    static final class_243 ANCHOR = new class_243(0, 10, 0), BODY = new class_243(0, 5, 0);

    /**
     * The body hangs 5 below the anchor with no keys and no idle damping; reeling is active only
     * for a nonzero command.
     */
    static class_243 rope(class_243 vel, double lFree, double reelCmd) {
        return GrapplePhysics.tickRope(BODY, ANCHOR, vel, class_243.field_1353, lFree, reelCmd, reelCmd != 0, 0,
                DEFAULT.motion());
    }

    @Test
    void ropeWrapsAroundABlockEdgeAndUnwrapsInView() {
        // One block [0,1]^3; the chest swings from its left to under its right.
        class_638 world = new class_638();
        world.placeBlock(0, 0, 0);
        RopeSegments segs = new RopeSegments();
        segs.bind(world, null);
        // The straight line from far to the right-hand chest position cuts the block, so a pivot
        // forms just off its edge at x 0, y 0. Moving back to the left restores the view and
        // unwraps it.
        class_243 far = new class_243(-2, 3, 0.5), left = new class_243(-2, -3, 0.5), right = new class_243(3, -1, 0.5);
        segs.seed(far, left);
        segs.update(far, right);
        class_243 pivot = segs.closest();
        assertTrue(pivot.field_1352 < 0 && pivot.field_1351 < 0 && pivot.method_1022(new class_243(0, 0, 0.5)) < 0.1);
        assertEquals(far.method_1022(pivot), segs.lockedLength(), 1e-9);
        assertEquals(segs.lockedLength() + pivot.method_1022(right), segs.fullLength(), 1e-9);
        segs.update(far, left);
        assertNull(segs.closest());
        assertEquals(far.method_1022(left), segs.fullLength(), 1e-9);
    }

    @Test
    void ropeHoldsPastItsLengthLetsFallWithinAndReels() {
        // Worked: gravity and drag give (0.294, -1.0584, 0). The outward part 1.0584 is removed
        // and 1 is added inward to pull back from 5 to 4, giving (0.294, 1, 0), which lands about
        // 4.01 from the anchor.
        class_243 v = rope(new class_243(0.3, -1, 0), 4, 0);
        assertEquals(4, BODY.method_1019(v).method_1022(ANCHOR), 0.02);
        assertTrue(v.field_1352 > 0); // only the outward part is taken
        assertEquals(-0.08 * 0.98, rope(class_243.field_1353, 6, 0).field_1351, 1e-9);
        // From a vertical speed of -1.0584, the reel sets the speed along the rope to 0.6 toward
        // the anchor, which lies above. The free length of 10 exceeds the distance of 5, so
        // nothing else changes it.
        assertEquals(0.6, rope(new class_243(0.5, -1, 0), 10, -0.6).field_1351, 1e-9);
        // 0.16 is DEFAULT's brake accel, 0.8 times 0.2; sqrt(2 * 0.16 * 2) = 0.8.
        assertEquals(0.8, GrapplePhysics.stopSpeed(0.16, 2), 1e-9);
        assertEquals(0, GrapplePhysics.stopSpeed(0.16, 0));
    }

    @Test
    void hookTypeComesFromTheCommandOrTheHeldItem() {
        assertNull(byHandCmd(0));
        assertEquals(DEFAULT, byHandCmd(1));
        assertEquals(WEB, byHandCmd(2));
        assertNull(byHandCmd(3));
        class_746 player = new class_746(null);
        assertEquals(DEFAULT, resolve(player));
        player.offHand = new class_1799(new GrappleItem(new class_1792.class_1793(), WEB));
        assertEquals(WEB, resolve(player));
        player.mainHand = new class_1799(new GrappleItem(new class_1792.class_1793(), DEFAULT));
        // The main hand beats the off hand.
        assertEquals(DEFAULT, resolve(player));
    }
}
