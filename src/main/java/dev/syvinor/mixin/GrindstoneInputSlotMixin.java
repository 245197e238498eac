/*
 * Lets tablets that the reforging rules call reclaimable go into either grindstone input slot
 * while tablet reforging is enabled in the config.
 */
package dev.syvinor.mixin;

import dev.syvinor.config.RunicConfig;
import dev.syvinor.reforging.RunicReforging;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Targets the grindstone's two anonymous input slot classes
@Mixin(targets = {"net.minecraft.class_3803$2", "net.minecraft.class_3803$3"}, remap = false)
public abstract class GrindstoneInputSlotMixin {
    @Inject(method = "method_7680", at = @At("HEAD"), cancellable = true, remap = false)
    private void syviNor$allowConfiguredTablets(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        // Forces the placement check to true only for such tablets. Every other stack, or any
        // stack while the config is off, falls through to the slot's own check.
        if (RunicConfig.tabletReforging().enabled() && RunicReforging.isReclaimableTablet(stack)) {
            cir.setReturnValue(true);
        }
    }
}
