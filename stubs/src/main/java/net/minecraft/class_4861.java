// Stand-in for Minecraft's ForgingScreenHandler (intermediary class_4861): two inputs, one output, then the
// player's inventory.
package net.minecraft;

public abstract class class_4861 extends class_1703 {
	protected final class_1263 field_22480 = new class_1277(2) {
		@Override
		public void method_5431() {
			class_4861.this.method_7609(this);
		}
	};
	protected final class_1263 field_22479 = new class_1277(1);
	protected final class_3914 field_22481;
	protected final class_1657 field_22482;

	protected class_4861(class_3917<?> type, int syncId, class_1661 playerInventory, class_3914 context) {
		super(type, syncId);
		this.field_22481 = context;
		this.field_22482 = playerInventory.field_7546;
		method_7621(new class_1735(field_22480, 0, 27, 47));
		method_7621(new class_1735(field_22480, 1, 76, 47));
		method_7621(new class_1735(field_22479, 0, 134, 47) {
			@Override
			public boolean method_7680(class_1799 stack) {
				return false;
			}

			@Override
			public boolean method_7674(class_1657 player) {
				return class_4861.this.method_24927(player, method_7681());
			}

			@Override
			public void method_7667(class_1657 player, class_1799 stack) {
				class_4861.this.method_24923(player, stack);
			}
		});
		for (int i = 0; i < 36; i++) method_7621(new class_1735(playerInventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
	}

	protected abstract boolean method_24927(class_1657 player, boolean present);

	protected abstract void method_24923(class_1657 player, class_1799 stack);

	public abstract void method_24928();

	@Override
	public void method_7609(class_1263 inventory) {
		super.method_7609(inventory);
		if (inventory == field_22480) method_24928();
	}

	@Override
	public boolean method_7597(class_1657 player) {
		// Always true; Minecraft checks that the block is still there and the player within reach.
		return true;
	}

	@Override
	public class_1799 method_7601(class_1657 player, int slot) {
		class_1735 from = method_7611(slot);
		if (!from.method_7681()) return class_1799.field_8037;
		class_1799 stack = from.method_7677();
		class_1799 copy = stack.method_7972();
		// Inventory stacks only try the two inputs; Minecraft also moves them between main
		// inventory and hotbar.
		boolean moved = slot < 3 ? method_7616(stack, 3, 39, true) : method_7616(stack, 0, 2, false);
		if (!moved) return class_1799.field_8037;
		if (slot == 2) from.method_7667(player, copy);
		if (stack.method_7960()) from.method_48931(class_1799.field_8037);
		else from.method_7668();
		return copy;
	}

	@Override
	public void method_7595(class_1657 player) {
		super.method_7595(player);
		method_7607(player, field_22480);
	}
}
