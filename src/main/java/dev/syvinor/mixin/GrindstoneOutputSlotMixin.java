/*
 * Fires the grind advancement when a player takes runic dust from the grindstone output slot.
 */
package dev.syvinor.mixin;

import dev.syvinor.advancement.RunicAdvancements;
import dev.syvinor.item.RunicDustItem;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Targets the grindstone's anonymous output slot class
@Mixin(targets = "net.minecraft.class_3803$4", remap = false)
public abstract class GrindstoneOutputSlotMixin {
    @Inject(method = "method_7667", at = @At("HEAD"), remap = false)
    private void syviNor$grindAdvancement(class_1657 player, class_1799 stack, CallbackInfo ci) {
        // Skips the client world and non-server players, because the trigger takes a server
        // player. Any taken stack that is not runic dust is ignored.
        if (!player.method_37908().field_9236
                && player instanceof class_3222 serverPlayer
                && stack.method_7909() instanceof RunicDustItem) {
            RunicAdvancements.triggerGrind(serverPlayer);
        }
    }
}
