/*
 * Finds shelves around a table position and reads the tablets stored in them. Both scans walk the
 * offsets in class_2331.field_36535, keep only field_40276 blocks whose in-between block is empty,
 * and then inspect every slot. scanTabletSources returns one entry per configured tablet with its
 * tier. scan returns the enabled enchantment ids without duplicates, sorted, as an unmodifiable
 * list.
 */
package dev.syvinor.attunement;

import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.item.RunicTabletItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2331;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_7716;

public final class AttunementScanner {
	private AttunementScanner() {}

	public record TabletSource(class_2338 pos, int tier) {
	}

	public static List<TabletSource> scanTabletSources(class_1937 world, class_2338 tablePos) {
		List<TabletSource> result = new ArrayList<>();
		for (class_2338 offset : class_2331.field_36535) {
			class_2338 shelfPos = tablePos.method_10081(offset);
			if (!world.method_8320(shelfPos).method_27852(class_2246.field_40276)) continue;
			// The block between the table and the shelf must be empty
			class_2338 gapPos = tablePos.method_10069(offset.method_10263() / 2, offset.method_10264(), offset.method_10260() / 2);
			if (!world.method_8320(gapPos).method_26215()) continue;

			if (!(world.method_8321(shelfPos) instanceof class_7716 shelf)) continue;
			// Each slot counts on its own, so a shelf holding two tablets adds two entries.
			for (int slot = 0; slot < shelf.method_5439(); slot++) {
				class_1799 stack = shelf.method_5438(slot);
				if (!RunicTabletItem.isConfiguredTablet(stack)) continue;
				// A stack that passes the config check but is not a RunicTabletItem is skipped,
				// because its tier cannot be read.
				if (!(stack.method_7909() instanceof RunicTabletItem tablet)) continue;
				result.add(new TabletSource(shelfPos.method_10062(), tablet.tier()));
			}
		}
		return List.copyOf(result);
	}

	public static List<class_2960> scan(class_1937 world, class_2338 tablePos) {
		// The insertion-ordered set drops repeats, so an enchantment on several tablets is listed
		// once.
		Set<class_2960> found = new LinkedHashSet<>();
		for (class_2338 offset : class_2331.field_36535) {
			class_2338 shelfPos = tablePos.method_10081(offset);
			if (!world.method_8320(shelfPos).method_27852(class_2246.field_40276)) continue;
			// The block between the table and the shelf must be empty
			class_2338 gapPos = tablePos.method_10069(offset.method_10263() / 2, offset.method_10264(), offset.method_10260() / 2);
			if (!world.method_8320(gapPos).method_26215()) continue;

			if (!(world.method_8321(shelfPos) instanceof class_7716 shelf)) continue;
			for (int slot = 0; slot < shelf.method_5439(); slot++) {
				class_1799 stack = shelf.method_5438(slot);
				if (!RunicTabletItem.isConfiguredTablet(stack)) continue;
				RunicTabletItem.getEnchantmentId(stack)
					.filter(RunicDefinitionManager::isEnabled)
					.ifPresent(found::add);
			}
		}
		List<class_2960> result = new ArrayList<>(found);
		// Sorting by string form gives the same order whatever order the shelves are visited in.
		result.sort(Comparator.comparing(class_2960::toString));
		return List.copyOf(result);
	}
}
