/*
 * Replaces the anvil's reforge preview with a randomly rolled result only for the length of a
 * server-side click on slot 2. Afterwards it puts the preview back if the slots still form a
 * reforge. The HEAD hook rolls the result, writes it and sets a per-handler flag; the RETURN hook
 * reads and clears that flag, so only clicks that substituted a result get restored.
 */
package dev.syvinor.mixin;

import dev.syvinor.reforging.RunicReforging;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
public abstract class ScreenHandlerMixin {
    /**
     * Set only by the HEAD hook and cleared first thing at RETURN. It exists on every handler but
     * is only ever set on anvils.
     */
    @Unique
    private boolean syviNor$substitutedReforgeResult;

    // Swaps the preview for a randomly rolled result right before the output slot is clicked
    @Inject(method = "onSlotClick", at = @At("HEAD"))
    private void syviNor$rollReforgeOnTake(int slotIndex, int button, class_1713 actionType, class_1657 player, CallbackInfo ci) {
        // Client clicks, clicks on other slots and non-anvil handlers are ignored, so only the
        // server rolls.
        if (player.method_37908().field_9236 || slotIndex != 2 || !((Object) this instanceof class_1706 anvil)) {
            return;
        }

        class_1799 input = anvil.method_7611(0).method_7677();
        class_1799 dust = anvil.method_7611(1).method_7677();
        if (!RunicReforging.isRunicReforge(input, dust)) {
            return;
        }

        // Uses the player's random source, so the taken result can differ from what the preview
        // showed.
        class_1799 actual = RunicReforging.createRandomResult(input, dust, player.method_6051());
        anvil.method_7611(2).method_48931(actual);
        this.syviNor$substitutedReforgeResult = true;
    }

    // Puts the preview back if the rolled result was not taken
    @Inject(method = "onSlotClick", at = @At("RETURN"))
    private void syviNor$restoreReforgePreview(int slotIndex, int button, class_1713 actionType, class_1657 player, CallbackInfo ci) {
        if (!this.syviNor$substitutedReforgeResult) {
            return;
        }
        this.syviNor$substitutedReforgeResult = false;

        if (!((Object) this instanceof class_1706 anvil)) {
            return;
        }

        class_1799 input = anvil.method_7611(0).method_7677();
        class_1799 dust = anvil.method_7611(1).method_7677();
        // If taking the result used up the input or dust, the pair is no longer a reforge, and
        // slot 2 is left as the click left it.
        if (!RunicReforging.isRunicReforge(input, dust)) {
            return;
        }

        anvil.method_7611(2).method_48931(RunicReforging.createPreview(input, dust));
        anvil.method_7623();
    }
}
