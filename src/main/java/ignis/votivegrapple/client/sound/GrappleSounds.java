/*
 * Plays a hook type's shot, attach or detach sound through the player's world. Shot and detach
 * play at the player's position, and attach plays at a position the caller gives, such as the
 * anchor. All three go through play, so volume and pitch are set in one place.
 */
package ignis.votivegrapple.client.sound;

import ignis.votivegrapple.HookType;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/** The hook type's sounds, heard locally in the player's world. */
public final class GrappleSounds {

    private GrappleSounds() {}

    public static void shot(class_1657 player, HookType.Sounds sounds) {
        play(player.method_19538(), player, sounds.shot());
    }

    public static void attach(class_243 pos, class_1657 player, HookType.Sounds sounds) {
        play(pos, player, sounds.attach());
    }

    public static void detach(class_1657 player, HookType.Sounds sounds) {
        play(player.method_19538(), player, sounds.detach());
    }

    private static void play(class_243 pos, class_1657 player, class_3414 sound) {
        player.method_37908().method_8486(pos.field_1352, pos.field_1351, pos.field_1350, sound,
                class_3419.field_15248, 1.0F, 1.0F, false);
    }
}
