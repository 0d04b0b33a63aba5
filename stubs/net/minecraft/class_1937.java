// Stand-in for Minecraft's World: solid unit blocks placed by the host, a
// segment raycast against them, and the local sounds played, kept for reading.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_1937 {
    public record PlayedSound(class_3414 sound, class_243 pos) {}

    private final Set<List<Integer>> blocks = new HashSet<>();
    public final List<PlayedSound> sounds = new ArrayList<>();

    public void placeBlock(int x, int y, int z) { blocks.add(List.of(x, y, z)); }

    public class_3965 method_17742(class_3959 ctx) {
        class_243 a = ctx.method_17750(), d = ctx.method_17747().method_1020(a);
        double[] from = {a.field_1352, a.field_1351, a.field_1350};
        double[] dir = {d.field_1352, d.field_1351, d.field_1350};
        double best = Double.MAX_VALUE;
        class_2350 bestSide = null;
        for (List<Integer> b : blocks) {
            // Slab test: the segment's entry into the block is the latest of its three slab entries.
            double enter = 0.0, exit = 1.0;
            int axis = -1;
            for (int i = 0; i < 3 && enter <= exit; i++) {
                double lo = b.get(i), hi = lo + 1.0;
                if (Math.abs(dir[i]) < 1.0E-12) {
                    if (from[i] < lo || from[i] > hi) enter = 2.0;
                    continue;
                }
                double t0 = (lo - from[i]) / dir[i], t1 = (hi - from[i]) / dir[i];
                if (t0 > t1) { double t = t0; t0 = t1; t1 = t; }
                if (t0 > enter) { enter = t0; axis = i; }
                exit = Math.min(exit, t1);
            }
            if (enter <= exit && axis >= 0 && enter < best) {
                best = enter;
                // The face crossed faces against the ray: WEST, DOWN or NORTH for a positive ray.
                bestSide = class_2350.values()[new int[] {4, 0, 2}[axis] + (dir[axis] > 0 ? 0 : 1)];
            }
        }
        if (bestSide == null) return new class_3965(ctx.method_17747(), null, true);
        return new class_3965(a.method_1019(d.method_1021(best)), bestSide, false);
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category,
                            float volume, float pitch, boolean useDistance) {
        sounds.add(new PlayedSound(sound, new class_243(x, y, z)));
    }
}
