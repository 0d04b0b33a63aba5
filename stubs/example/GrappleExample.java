// Example host: plays the game's part in one grapple session on the stand-in, tick by tick.
package example;

import ignis.votivegrapple.GrappleItem;
import ignis.votivegrapple.HookType;
import ignis.votivegrapple.client.VotiveGrappleClient;
import ignis.votivegrapple.state.GrappleController;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.*;

public final class GrappleExample {

    public static void main(String[] args) {
        new VotiveGrappleClient().onInitializeClient();
        // A wall 8 blocks ahead (+Z), and a player looking up at it with a grapple in hand.
        class_638 world = new class_638();
        for (int x = -4; x <= 4; x++) {
            for (int y = 60; y <= 80; y++) world.placeBlock(x, y, 8);
        }
        class_746 player = new class_746(world);
        player.setPos(new class_243(0.5, 64.0, 0.5));
        player.setAngles(0.0F, -30.0F);
        player.mainHand = new class_1799(new GrappleItem(new class_1792.class_1793(), HookType.DEFAULT));
        class_310 client = class_310.method_1551();
        client.field_1687 = world;
        client.field_1724 = player;
        client.networkHandler = new class_634();

        for (int tick = 1; tick <= 16; tick++) {
            if (tick == 1) GrappleController.fire(client);
            player.field_3913.field_3904 = tick >= 8 && tick < 12;
            if (tick == 15) GrappleController.onAttackInput();
            // The player's travel, as the mixin changes it, then the end of the client tick.
            if (GrappleController.isDriving(player)) GrappleController.applyTravel(player);
            else player.method_6091(class_243.field_1353);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);

            System.out.printf("tick %2d %-14s pos %s%s%n", tick, GrappleController.state(),
                    player.method_19538(), player.field_3913.field_3904 ? " jump held" : "");
            ClientPlayNetworking.SENT.forEach(p -> System.out.println("  sent " + p));
            world.sounds.forEach(s -> System.out.println("  sound " + s.sound().method_14833() + " at " + s.pos()));
            if (player.overlay != null) System.out.println("  overlay " + player.overlay.getString());
            ClientPlayNetworking.SENT.clear();
            world.sounds.clear();
            player.overlay = null;
        }
    }
}
