// Stand-in for Minecraft's ScreenHandler (intermediary class_1703): slots, tracked properties, clicks and
// the sync of slot stacks and properties to the client's copy of the handler.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
	public final List<class_1735> field_7761 = new ArrayList<>();
	private final List<class_3915> properties = new ArrayList<>();
	private final class_3917<?> type;
	public final int field_7763;
	private class_1799 cursorStack = class_1799.field_8037;
	/** The client's handler for the same screen, kept up to date by sendContentUpdates. */
	public class_1703 remote;

	protected class_1703(class_3917<?> type, int syncId) {
		this.type = type;
		this.field_7763 = syncId;
	}

	public class_3917<?> method_17358() {
		return type;
	}

	protected class_1735 method_7621(class_1735 slot) {
		slot.field_7874 = field_7761.size();
		field_7761.add(slot);
		return slot;
	}

	protected class_3915 method_17362(class_3915 property) {
		properties.add(property);
		return property;
	}

	public class_1735 method_7611(int index) {
		return field_7761.get(index);
	}

	public class_1799 method_34255() {
		return cursorStack;
	}

	public void method_34254(class_1799 stack) {
		cursorStack = stack;
	}

	/** Copies every slot stack and tracked property to the client's handler. */
	public void method_7623() {
		// The client copy is written directly with copied stacks, not through packets as in
		// vanilla, and the cursor stack is not synced.
		if (remote == null) return;
		for (int i = 0; i < field_7761.size() && i < remote.field_7761.size(); i++) {
			class_1735 theirs = remote.field_7761.get(i);
			theirs.field_7871.method_5447(theirs.method_34266(), field_7761.get(i).method_7677().method_7972());
		}
		for (int i = 0; i < properties.size() && i < remote.properties.size(); i++) {
			remote.properties.get(i).method_17404(properties.get(i).method_17407());
		}
	}

	public void method_7609(class_1263 inventory) {
		method_7623();
	}

	public boolean method_7604(class_1657 player, int id) {
		return false;
	}

	public abstract boolean method_7597(class_1657 player);

	public abstract class_1799 method_7601(class_1657 player, int slot);

	protected static boolean method_17695(class_3914 context, class_1657 player, class_2248 block) {
		return context.method_17396((world, pos) -> world.method_8320(pos).method_27852(block)
			&& player.method_5707(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 64.0, true);
	}

	public void method_7595(class_1657 player) {
		if (!cursorStack.method_7960()) {
			give(player, cursorStack);
			cursorStack = class_1799.field_8037;
		}
	}

	protected void method_7607(class_1657 player, class_1263 inventory) {
		for (int i = 0; i < inventory.method_5439(); i++) give(player, inventory.method_5441(i));
	}

	private static void give(class_1657 player, class_1799 stack) {
		if (!stack.method_7960() && !player.method_31548().method_7394(stack)) player.method_7328(stack, false);
	}

	/** Vanilla's pickup (left click) and quick move (shift click). */
	public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
		// Only quick move and pickup exist here: the button is ignored, so a right click acts like
		// a left click, and a cursor stack that cannot merge with the slot is not swapped as
		// vanilla does.
		if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
		if (actionType == class_1713.field_7794) {
			class_1799 moved = method_7601(player, slotIndex);
			while (!moved.method_7960() && class_1799.method_31577(field_7761.get(slotIndex).method_7677(), moved)) {
				moved = method_7601(player, slotIndex);
			}
			return;
		}
		class_1735 slot = field_7761.get(slotIndex);
		class_1799 inSlot = slot.method_7677();
		if (cursorStack.method_7960()) {
			if (!inSlot.method_7960() && slot.method_7674(player)) {
				class_1799 taken = slot.method_7671(inSlot.method_7947());
				cursorStack = taken;
				slot.method_7667(player, taken);
			}
		} else if (slot.method_7680(cursorStack)) {
			if (inSlot.method_7960()) {
				slot.method_7673(cursorStack.method_7971(Math.min(cursorStack.method_7947(), slot.method_7676(cursorStack))));
			} else if (class_1799.method_31577(inSlot, cursorStack)) {
				int moved = Math.min(cursorStack.method_7947(), slot.method_7676(inSlot) - inSlot.method_7947());
				inSlot.method_7933(moved);
				cursorStack.method_7934(moved);
				slot.method_7668();
			}
		}
		method_7623();
	}

	protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast) {
		boolean moved = false;
		int i = fromLast ? endIndex - 1 : startIndex;
		while (!stack.method_7960() && (fromLast ? i >= startIndex : i < endIndex)) {
			class_1735 slot = field_7761.get(i);
			class_1799 here = slot.method_7677();
			if (!here.method_7960() && class_1799.method_31577(stack, here)) {
				int room = Math.min(slot.method_7676(here), here.method_7914()) - here.method_7947();
				int amount = Math.min(room, stack.method_7947());
				if (amount > 0) {
					here.method_7933(amount);
					stack.method_7934(amount);
					slot.method_7668();
					moved = true;
				}
			}
			i += fromLast ? -1 : 1;
		}
		i = fromLast ? endIndex - 1 : startIndex;
		while (!stack.method_7960() && (fromLast ? i >= startIndex : i < endIndex)) {
			class_1735 slot = field_7761.get(i);
			if (slot.method_7677().method_7960() && slot.method_7680(stack)) {
				slot.method_7673(stack.method_7971(Math.min(stack.method_7947(), slot.method_7676(stack))));
				moved = true;
				break;
			}
			i += fromLast ? -1 : 1;
		}
		return moved;
	}
}
