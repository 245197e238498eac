package pota.runicmpfix.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pota.runicmpfix.RunicMpFixClient;

/**
 * Lets RunicMpFixClient take over server button clicks on the runic inscription screen; a click it
 * handles is not passed on to the screen.
 */
@Mixin(targets = "dev.syvinor.client.RunicInscriptionScreen", remap = false)
public abstract class RunicInscriptionScreenMixin {

    /**
     * Injected at HEAD and cancellable, so the check runs before any of clickServerButton's own
     * body.
     */
    @Inject(method = "clickServerButton", at = @At("HEAD"), cancellable = true, remap = false)
    private void pota$runicMpFix$redirectFinalActions(int buttonId, CallbackInfo callbackInfo) {
        if (RunicMpFixClient.interceptFinalAction(this, buttonId)) {
            // Cancelling skips the original method entirely for intercepted button ids.
            callbackInfo.cancel();
        }
    }
}
