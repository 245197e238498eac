/*
 * Brackets the bobber's use call with enter and exit calls on the bypass context, so loot
 * generated during the call is treated as fishing loot. The RETURN hook does not run if the call
 * throws.
 */
package dev.syvinor.mixin;

import dev.syvinor.bypass.RunicBypassContext;

import net.minecraft.class_1536;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1536.class)
public abstract class FishingBobberEntityMixin {
    @Inject(method = "use", at = @At("HEAD"))
    private void syviNor$enterFishing(class_1799 usedItem, CallbackInfoReturnable<Integer> cir) {
        RunicBypassContext.enterFishing();
    }

    @Inject(method = "use", at = @At("RETURN"))
    private void syviNor$exitFishing(class_1799 usedItem, CallbackInfoReturnable<Integer> cir) {
        RunicBypassContext.exitFishing();
    }
}
