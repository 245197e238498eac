/*
 * Stops the mob enchantment-update method from running when the config disables enchanted gear on
 * mob spawn.
 */
package dev.syvinor.mixin;

import dev.syvinor.config.RunicConfig;

import net.minecraft.class_1266;
import net.minecraft.class_1308;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobEntityMixin {
    @Inject(method = "updateEnchantments", at = @At("HEAD"), cancellable = true)
    private void syviNor$disableSpawnEnchantments(class_5819 random, class_1266 difficulty, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole body, so the random source and difficulty go unused.
        // With the switch off, the original runs unchanged.
        if (RunicConfig.enchantmentBypassControl().disableMobSpawnEnchantedGear()) {
            ci.cancel();
        }
    }
}
