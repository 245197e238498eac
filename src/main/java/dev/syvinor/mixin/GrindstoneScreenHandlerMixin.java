/*
 * Takes over the grindstone's result computation whenever a reclaimable tablet sits in either
 * input. A lone tablet turns into its dust result, and any other mix involving a tablet yields an
 * empty output. Inputs with no tablet fall through to the normal logic.
 */
package dev.syvinor.mixin;

import dev.syvinor.reforging.RunicReforging;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_3803;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3803.class)
public abstract class GrindstoneScreenHandlerMixin {
    @Shadow
    @Final
    class_1263 field_16772;

    @Shadow
    @Final
    private class_1263 field_16773;

    @Inject(method = "updateResult", at = @At("HEAD"), cancellable = true)
    private void syviNor$reclaimTablet(CallbackInfo ci) {
        class_1799 first = this.field_16772.method_5438(0);
        class_1799 second = this.field_16772.method_5438(1);
        boolean firstIsTablet = RunicReforging.isReclaimableTablet(first);
        boolean secondIsTablet = RunicReforging.isReclaimableTablet(second);

        if (!firstIsTablet && !secondIsTablet) {
            return;
        }

        // A tablet only yields dust when it is alone in the grindstone
        class_1799 output = class_1799.field_8037;
        // For example, a tablet in the first slot with the second empty gives that tablet's dust.
        // A tablet with any other item, or two tablets, leaves the output empty.
        if (firstIsTablet && second.method_7960()) {
            output = RunicReforging.createDustResult(first);
        } else if (secondIsTablet && first.method_7960()) {
            output = RunicReforging.createDustResult(second);
        }

        this.field_16773.method_5447(0, output);
        ((class_3803) (Object) this).method_7623();
        // Cancelling stops the original method from replacing the dust or empty result written
        // above.
        ci.cancel();
    }
}
