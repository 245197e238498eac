// Stand-in for Minecraft's FishingBobberEntity (intermediary class_1536): reeling in generates the fishing
// loot table and hands the catch to the angler.
package net.minecraft;

public class class_1536 extends class_1297 {
	private final class_1657 owner;
	private final class_52 fishingLoot;

	public class_1536(class_1657 owner, class_52 fishingLoot) {
		super(owner.method_37908());
		this.owner = owner;
		this.fishingLoot = fishingLoot;
	}

	public int method_6957(class_1799 usedItem) {
		int[] caught = {0};
		fishingLoot.method_320(new class_47(owner.method_6051()), stack -> {
			caught[0]++;
			if (!owner.method_31548().method_7394(stack)) owner.method_7328(stack, false);
		});
		return caught[0];
	}
}
