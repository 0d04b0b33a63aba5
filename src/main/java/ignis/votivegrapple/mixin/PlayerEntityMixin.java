/*
 * Replaces a player's travel with the controller's rope physics while the controller drives that
 * player; otherwise the game's travel runs unchanged.
 */
package ignis.votivegrapple.mixin;

import ignis.votivegrapple.state.GrappleController;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin {

    @Inject(method = "method_6091", at = @At("HEAD"), cancellable = true)
    private void votivegrapple$travel(class_243 movement, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a subtype of the player
        // class when compiled.
        class_1657 self = (class_1657) (Object) this;
        if (GrappleController.isDriving(self)) {
            GrappleController.applyTravel(self);
            ci.cancel();
        }
    }
}
