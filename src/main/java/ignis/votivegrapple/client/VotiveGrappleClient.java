/*
 * Client entry point: registers the payload types before anything can be sent, then runs
 * GrappleController.tick at the end of every client tick.
 */
package ignis.votivegrapple.client;

import ignis.votivegrapple.net.GrappleNet;
import ignis.votivegrapple.state.GrappleController;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class VotiveGrappleClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        GrappleNet.register();
        ClientTickEvents.END_CLIENT_TICK.register(GrappleController::tick);
    }
}
