/*
 * After the merchant builds its offers, the server side hands that list to the bypass sanitizer.
 */
package dev.syvinor.mixin;

import dev.syvinor.bypass.RunicEnchantmentBypass;

import net.minecraft.class_1916;
import net.minecraft.class_3988;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3988.class)
public abstract class MerchantEntityMixin {
    @Inject(method = "getOffers", at = @At("RETURN"))
    private void syviNor$sanitizeOffers(CallbackInfoReturnable<class_1916> cir) {
        class_3988 merchant = (class_3988) (Object) this;
        // The world's client flag gates the call, so client-side offers are left alone. The return
        // value itself is never replaced; only the returned list is passed on.
        if (!merchant.method_37908().field_9236) {
            RunicEnchantmentBypass.sanitizeTradeOffers(cir.getReturnValue());
        }
    }
}
