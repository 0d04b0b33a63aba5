/*
 * Lets GrappleController claim the client's use and attack inputs by injecting at the head of
 * three client methods.
 */
package ignis.votivegrapple.mixin;

import ignis.votivegrapple.state.GrappleController;

import net.minecraft.class_310;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {

    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void votivegrapple$doItemUse(CallbackInfo ci) {
        // When the controller takes the use input, the game's own item use for that press is
        // skipped.
        if (GrappleController.onUseInput()) ci.cancel();
    }

    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void votivegrapple$doAttack(CallbackInfoReturnable<Boolean> cir) {
        // A taken attack returns false at once, so the game's attack never runs.
        if (GrappleController.onAttackInput()) cir.setReturnValue(false);
    }

    @Inject(method = "method_1590", at = @At("HEAD"), cancellable = true)
    private void votivegrapple$handleBlockBreaking(boolean breaking, CallbackInfo ci) {
        // While the controller owns the attack, block breaking is skipped as well.
        if (GrappleController.ownsAttack()) ci.cancel();
    }
}
