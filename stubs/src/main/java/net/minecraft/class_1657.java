// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): inventory, abilities, experience, messages
// and the open screen handler.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
	private final String name;
	private final class_1661 inventory = new class_1661(this);
	private final class_1656 abilities = new class_1656();
	public int field_7520;
	public float field_7510;
	public int field_7495;
	public class_1703 field_7512;
	public boolean spectator;
	/** Messages sent to this player, in order: what the game would show in chat or above the hotbar. */
	public final List<class_2561> messages = new ArrayList<>();

	public class_1657(class_1937 world, String name) {
		super(world);
		this.name = name;
	}

	@Override
	public class_2561 method_5477() {
		return class_2561.method_43470(name);
	}

	public class_1661 method_31548() {
		return inventory;
	}

	public class_1656 method_31549() {
		return abilities;
	}

	public boolean method_7325() {
		return spectator;
	}

	@Override
	public class_1799 method_6047() {
		return inventory.method_7391();
	}

	public int method_7349() {
		return field_7520 >= 30 ? 112 + (field_7520 - 30) * 9 : field_7520 >= 15 ? 37 + (field_7520 - 15) * 5 : 7 + field_7520 * 2;
	}

	public void method_7255(int experience) {
		field_7510 += (float) experience / (float) method_7349();
		field_7495 = Math.max(0, field_7495 + experience);
		while (field_7510 < 0.0F) {
			float points = field_7510 * (float) method_7349();
			if (field_7520 > 0) {
				method_7316(-1);
				field_7510 = 1.0F + points / (float) method_7349();
			} else {
				method_7316(-1);
				field_7510 = 0.0F;
			}
		}
		while (field_7510 >= 1.0F) {
			field_7510 = (field_7510 - 1.0F) * (float) method_7349();
			method_7316(1);
			field_7510 /= (float) method_7349();
		}
	}

	public void method_7316(int levels) {
		field_7520 += levels;
		if (field_7520 < 0) {
			field_7520 = 0;
			field_7510 = 0.0F;
			field_7495 = 0;
		}
	}

	/** Drops a stack at the player's feet: the world keeps it among its dropped items. */
	public void method_7328(class_1799 stack, boolean retainOwnership) {
		if (!stack.method_7960()) method_37908().droppedItems.add(stack);
	}

	public void method_7353(class_2561 message, boolean overlay) {
		messages.add(message);
	}

	public void method_7346() {
		if (field_7512 != null) field_7512.method_7595(this);
		field_7512 = null;
	}
}
