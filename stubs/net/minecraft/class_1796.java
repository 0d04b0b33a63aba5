// Stand-in for Minecraft's ItemCooldownManager.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, Integer> left = new HashMap<>();

    /**
     * Never ticks down here, unlike Minecraft's.
     */
    public void method_7906(class_1792 item, int ticks) { left.put(item, ticks); }
    public boolean method_7904(class_1792 item) { return left.getOrDefault(item, 0) > 0; }
}
