/*
 * An item that carries one hook type, fixed at construction; the static checks report whether a
 * stack, or either hand of a player, holds any such item, whatever its type.
 */
package ignis.votivegrapple;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public class GrappleItem extends class_1792 {

    private final HookType type;

    public GrappleItem(class_1792.class_1793 settings, HookType type) {
        super(settings);
        this.type = type;
    }

    public HookType type() { return type; }

    public static boolean matches(class_1799 stack) { return stack.method_7909() instanceof GrappleItem; }

    public static boolean isHolding(class_1657 player) {
        // The client's player is null between worlds.
        return player != null && (matches(player.method_6047()) || matches(player.method_6079()));
    }
}
