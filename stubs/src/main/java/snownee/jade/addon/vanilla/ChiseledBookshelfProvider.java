// Stand-in for Jade's chiseled bookshelf provider: the book in the slot the player looks at.
package snownee.jade.addon.vanilla;

import net.minecraft.class_1799;
import net.minecraft.class_7716;

import snownee.jade.api.BlockAccessor;

public final class ChiseledBookshelfProvider {
	private ChiseledBookshelfProvider() {
	}

	private static class_1799 getHitBook(BlockAccessor accessor) {
		if (!(accessor.getLevel().method_8321(accessor.getPosition()) instanceof class_7716 shelf)) return class_1799.field_8037;
		int slot = accessor.getHitSlot();
		return slot < 0 || slot >= shelf.method_5439() ? class_1799.field_8037 : shelf.method_5438(slot);
	}
}
