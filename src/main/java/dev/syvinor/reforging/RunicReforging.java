/*
 * Checks whether a runic tablet and dust form a valid reforge, then previews or rolls its outcome;
 * it also turns an enchanted tablet into dust of its tier. odds and createRandomResult both call
 * isRunicReforge first, so their casts to the tablet and dust classes cannot fail, and
 * createPreview builds on odds.
 */
package dev.syvinor.reforging;

import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.item.RunicDustItem;
import dev.syvinor.item.RunicTabletItem;
import dev.syvinor.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5819;

public final class RunicReforging {
	private RunicReforging() {
	}

	/**
	 * A tablet counts as reclaimable only when it carries a stored enchantment id; a blank tablet
	 * of the right class is rejected.
	 */
	public static boolean isReclaimableTablet(class_1799 stack) {
		return stack.method_7909() instanceof RunicTabletItem && RunicTabletItem.getEnchantmentId(stack).isPresent();
	}

	public static class_1799 createDustResult(class_1799 tabletStack) {
		if (!RunicConfig.tabletReforging().enabled() || !isReclaimableTablet(tabletStack)) {
			return class_1799.field_8037;
		}

		int tier = ((RunicTabletItem) tabletStack.method_7909()).tier();
		return new class_1799(ModItems.dustByTier(tier));
	}

	public static boolean isRunicReforge(class_1799 tabletStack, class_1799 dustStack) {
		if (!RunicConfig.tabletReforging().enabled()) {
			return false;
		}
		if (!RunicTabletItem.isConfiguredTablet(tabletStack)) {
			return false;
		}
		if (!(dustStack.method_7909() instanceof RunicDustItem dust)) {
			return false;
		}
		if (!(tabletStack.method_7909() instanceof RunicTabletItem tablet)) {
			return false;
		}

		int tabletTier = tablet.tier();
		int dustTier = dust.tier();
		// Dust may not be weaker than the tablet and may not exceed tier 3; a tier 2 tablet with
		// tier 1 dust is refused.
		if (dustTier < tabletTier || dustTier > 3) {
			return false;
		}
		// The starting pool must be non-empty because a failed upgrade rerolls within it.
		if (RunicDefinitionManager.tierPool(tabletTier).isEmpty()) {
			return false;
		}
		if (dustTier != tabletTier && RunicDefinitionManager.tierPool(dustTier).isEmpty()) {
			return false;
		}
		return true;
	}

	public static class_1799 createPreview(class_1799 tabletStack, class_1799 dustStack) {
		Optional<ReforgeOdds> odds = odds(tabletStack, dustStack);
		if (odds.isEmpty()) {
			return class_1799.field_8037;
		}

		ReforgeOdds value = odds.get();
		class_1799 preview = new class_1799(ModItems.byTier(value.startTier()));
		RunicTabletItem.setReforgePreview(preview, value.startTier(), value.upgradeTier(), value.upgradeChance());
		return preview;
	}

	public static class_1799 createRandomResult(class_1799 tabletStack, class_1799 dustStack, class_5819 random) {
		if (!isRunicReforge(tabletStack, dustStack)) {
			return class_1799.field_8037;
		}

		int startTier = ((RunicTabletItem) tabletStack.method_7909()).tier();
		int dustTier = ((RunicDustItem) dustStack.method_7909()).tier();
		int resultTier = startTier;
		if (dustTier > startTier) {
			double chance = RunicConfig.tabletReforging().upgradeChance(startTier, dustTier);
			// The upgrade happens when the random draw falls below the configured chance; with a
			// chance of 0.25, a draw of 0.1 lifts the result to the dust tier while 0.6 keeps the
			// start tier.
			if (random.method_43058() < chance) {
				resultTier = dustTier;
			}
		}

		List<class_2960> candidates = new ArrayList<>(RunicDefinitionManager.tierPool(resultTier));
		if (candidates.isEmpty()) {
			return class_1799.field_8037;
		}

		class_2960 currentId = RunicTabletItem.getEnchantmentId(tabletStack).orElse(null);
		// Staying at the same tier drops the current enchantment so the reroll changes it; with
		// pool {a, b} and current a only b remains, while a one-entry pool keeps its entry.
		if (resultTier == startTier && currentId != null && candidates.size() > 1) {
			candidates.remove(currentId);
		}

		if (candidates.isEmpty()) {
			return class_1799.field_8037;
		}

		class_2960 resultId = class_156.method_32309(candidates, random);
		class_1799 result = new class_1799(ModItems.byTier(resultTier));
		RunicTabletItem.setEnchantment(result, resultId);
		return result;
	}

	public static Optional<ReforgeOdds> odds(class_1799 tabletStack, class_1799 dustStack) {
		if (!isRunicReforge(tabletStack, dustStack)) {
			return Optional.empty();
		}

		int startTier = ((RunicTabletItem) tabletStack.method_7909()).tier();
		int dustTier = ((RunicDustItem) dustStack.method_7909()).tier();
		// Equal tiers report a chance of 1.0 with upgradeTier equal to startTier, meaning the tier
		// certainly stays put.
		double chance = dustTier == startTier ? 1.0D : RunicConfig.tabletReforging().upgradeChance(startTier, dustTier);
		return Optional.of(new ReforgeOdds(startTier, dustTier, chance));
	}

	public record ReforgeOdds(int startTier, int upgradeTier, double upgradeChance) {
	}
}
