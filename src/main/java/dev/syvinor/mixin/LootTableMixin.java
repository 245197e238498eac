/*
 * Wraps the loot consumer passed to the generation method, so that each generated stack goes
 * through the bypass sanitizer before it reaches the original consumer. The fishing flag is read
 * once, when the wrap is made.
 */
package dev.syvinor.mixin;

import dev.syvinor.bypass.RunicBypassContext;
import dev.syvinor.bypass.RunicEnchantmentBypass;
import dev.syvinor.config.RunicConfig;

import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_52;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_52.class)
public abstract class LootTableMixin {
    @ModifyVariable(method = "method_320(Lnet/minecraft/class_47;Ljava/util/function/Consumer;)V", at = @At("HEAD"), argsOnly = true, remap = false)
    private Consumer<class_1799> syviNor$sanitizeGeneratedLoot(Consumer<class_1799> original) {
        var control = RunicConfig.enchantmentBypassControl();
        if (!control.disableNaturalEnchantedBooks()
                && !control.disableNaturalEnchantedGear()
                && !control.disableFishingEnchantedBooks()) {
            // When none of the three disable switches is set there is nothing to strip, so the
            // original consumer is used as is.
            return original;
        }

        // Captured now so the wrapped consumer keeps the context of this loot roll
        boolean fishing = RunicBypassContext.isFishing();
        return stack -> original.accept(RunicEnchantmentBypass.sanitizeGeneratedLoot(stack, fishing));
    }
}
