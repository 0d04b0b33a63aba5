package ignis.votivegrapple.physics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class RopeSegments {

    // How far a pivot sits off the block edge, so the rope past it clears the block.
    private static final double PIVOT_OFFSET = 0.05;
    private static final int EDGE_STEPS = 12;

    private final List<class_243> pivots = new ArrayList<>();
    private class_1937 world;
    private class_1657 player;
    private class_243 far;
    private class_243 chest;

    public void bind(class_1937 world, class_1657 player) {
        this.world = world;
        this.player = player;
    }

    public void seed(class_243 far, class_243 chest) {
        pivots.clear();
        this.far = far;
        this.chest = chest;
    }

    public void update(class_243 far, class_243 chest) {
        this.far = far;
        class_243 last = this.chest != null ? this.chest : chest;
        this.chest = chest;
        // Unwrap: the chest sees past the last pivot again.
        while (!pivots.isEmpty() && sees(pivots.size() > 1 ? pivots.get(pivots.size() - 2) : far, chest)) {
            pivots.remove(pivots.size() - 1);
        }
        class_243 from = fixedEnd();
        class_3965 hit = cast(from, chest);
        if (hit.method_17783() == class_239.class_240.field_1332) pivots.add(edgePivot(from, last, chest, hit));
    }

    public void rebindFar(class_243 far) {
        this.far = far;
        // The new far end may see past its first pivots.
        while (!pivots.isEmpty() && sees(far, pivots.size() > 1 ? pivots.get(1) : chest)) pivots.remove(0);
    }

    public class_243 closest() { return pivots.isEmpty() ? null : pivots.get(pivots.size() - 1); }

    public double lockedLength() {
        double len = 0.0;
        class_243 prev = far;
        for (class_243 p : pivots) {
            len += prev.method_1022(p);
            prev = p;
        }
        return len;
    }

    public double fullLength() { return lockedLength() + fixedEnd().method_1022(chest); }

    public List<class_243> points() { return Collections.unmodifiableList(pivots); }

    public void clear() {
        pivots.clear();
        far = null;
        chest = null;
    }

    private class_243 fixedEnd() { return pivots.isEmpty() ? far : closest(); }

    private class_3965 cast(class_243 a, class_243 b) {
        return world.method_17742(new class_3959(a, b, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
    }

    private boolean sees(class_243 a, class_243 b) {
        return cast(a, b).method_17783() != class_239.class_240.field_1332;
    }

    private class_243 edgePivot(class_243 from, class_243 clearChest, class_243 chest, class_3965 hit) {
        // Bisects the chest's move for the first line that touches the block: it enters the block at
        // the edge that the rope now bends around.
        double lo = 0.0, hi = 1.0;
        for (int i = 0; i < EDGE_STEPS; i++) {
            double mid = (lo + hi) / 2.0;
            class_3965 h = cast(from, clearChest.method_1019(chest.method_1020(clearChest).method_1021(mid)));
            if (h.method_17783() == class_239.class_240.field_1332) {
                hi = mid;
                hit = h;
            } else {
                lo = mid;
            }
        }
        // Off the edge, away from the block's centre, so it lies outside both faces that meet there.
        class_243 p = hit.method_17784();
        class_243 in = p.method_1020(class_243.method_24954(hit.method_17780().method_10163()).method_1021(0.01));
        class_243 centre = new class_243(Math.floor(in.field_1352) + 0.5, Math.floor(in.field_1351) + 0.5,
                Math.floor(in.field_1350) + 0.5);
        return p.method_1019(p.method_1020(centre).method_1029().method_1021(PIVOT_OFFSET));
    }
}
