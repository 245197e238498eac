/*
 * Builds a dust item with a fixed tier from 1 to 3, checked once in the constructor. The tier is
 * passed to RunicPotency for both the tooltip's name and its formatting.
 */
package dev.syvinor.item;

import dev.syvinor.util.RunicPotency;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

public final class RunicDustItem extends class_1792 {
    private final int tier;

    public RunicDustItem(int tier, class_1792.class_1793 settings) {
        super(settings);
        // Tiers outside 1 to 3 throw here, so the RunicPotency lookups only ever see those three
        // values; for example, tier 4 fails before the item exists.
        if (tier < 1 || tier > 3) {
            throw new IllegalArgumentException("Runic Dust tier must be 1-3");
        }
        this.tier = tier;
    }

    public int tier() {
        return tier;
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return true;
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> tooltip, class_1836 context) {
        // Adds one tooltip line that fills the translation key with the tier's potency name.
        tooltip.add(class_2561.method_43469("tooltip.runic_attunement.runic_dust", RunicPotency.name(tier)).method_27692(tierFormatting()));
    }

    private class_124 tierFormatting() {
        return RunicPotency.formatting(tier);
    }
}
