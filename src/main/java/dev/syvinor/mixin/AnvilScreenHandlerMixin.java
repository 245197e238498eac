/*
 * Changes anvil behaviour in two independent ways. When the slot-0 stack and slot-1 dust form a
 * runic reforge, the anvil shows a free preview in slot 2 and lets it be taken whenever it is
 * present. On the server it grants a reforge advancement when a rolled tablet is taken.
 * Separately, when the config disables anvil enchanting, any finished result that would add or
 * raise enchantments over the input is cleared.
 */
package dev.syvinor.mixin;

import dev.syvinor.advancement.RunicAdvancements;
import dev.syvinor.bypass.RunicEnchantmentBypass;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.item.RunicTabletItem;
import dev.syvinor.reforging.RunicReforging;

import net.minecraft.class_1657;
import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3915;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1706.class)
public abstract class AnvilScreenHandlerMixin {
    @Shadow
    private int field_7776;

    @Shadow
    @Final
    private class_3915 field_7770;

    /**
     * Runs before the original body. For a reforge it writes the preview to slot 2, sets
     * field_7776 to 1, zeroes the cost and cancels, so the original result logic never runs for
     * that pair.
     */
    @Inject(method = "updateResult", at = @At("HEAD"), cancellable = true)
    private void syviNor$buildReforgePreview(CallbackInfo ci) {
        class_1706 handler = (class_1706) (Object) this;
        class_1799 input = handler.method_7611(0).method_7677();
        class_1799 dust = handler.method_7611(1).method_7677();

        if (RunicReforging.isRunicReforge(input, dust)) {
            class_1799 output = RunicReforging.createPreview(input, dust);
            handler.method_7611(2).method_48931(output);
            this.field_7776 = 1;
            // Reforging costs no levels
            this.field_7770.method_17404(0);
            handler.method_7623();
            ci.cancel();
        }
    }

    @Inject(method = "canTakeOutput", at = @At("HEAD"), cancellable = true)
    private void syviNor$allowFreeReforge(class_1657 player, boolean present, CallbackInfoReturnable<Boolean> cir) {
        // With no output there is nothing to allow, so the original check keeps its answer; for a
        // reforge the answer is forced to true.
        if (!present) {
            return;
        }

        class_1706 handler = (class_1706) (Object) this;
        class_1799 input = handler.method_7611(0).method_7677();
        class_1799 dust = handler.method_7611(1).method_7677();
        if (RunicReforging.isRunicReforge(input, dust)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "onTakeOutput", at = @At("HEAD"))
    private void syviNor$reforgeAdvancement(class_1657 player, class_1799 stack, CallbackInfo ci) {
        // The advancement is granted only on the server and only to a server player, so client
        // calls and other player types stop here.
        if (player.method_37908().field_9236 || !(player instanceof class_3222 serverPlayer)) {
            return;
        }

        class_1706 handler = (class_1706) (Object) this;
        class_1799 input = handler.method_7611(0).method_7677();
        if (!(input.method_7909() instanceof RunicTabletItem inputTablet) || !(stack.method_7909() instanceof RunicTabletItem outputTablet)) {
            return;
        }

        // A stack still marked as a preview was never replaced by a rolled result, so no
        // advancement is granted; the slots must also still form a reforge.
        if (RunicTabletItem.isReforgePreview(stack) || !RunicReforging.isRunicReforge(input, handler.method_7611(1).method_7677())) {
            return;
        }

        // The second argument is true only on a tier increase, for example input tier 1 becoming
        // tier 2; an equal or lower tier passes false.
        RunicAdvancements.triggerReforge(serverPlayer, outputTablet.tier() > inputTablet.tier());
    }

    @Inject(method = "updateResult", at = @At("RETURN"))
    private void syviNor$blockAnvilEnchanting(CallbackInfo ci) {
        if (!RunicConfig.enchantmentBypassControl().disableAnvilEnchanting()) {
            return;
        }

        class_1706 handler = (class_1706) (Object) this;
        class_1799 input = handler.method_7611(0).method_7677();
        class_1799 output = handler.method_7611(2).method_7677();
        if (RunicEnchantmentBypass.wouldAddOrIncreaseEnchantments(input, output)) {
            handler.method_7611(2).method_48931(class_1799.field_8037);
            this.field_7770.method_17404(0);
            handler.method_7623();
        }
    }
}
