// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and NBT.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

	private final class_1792 item;
	private int count;
	private class_2487 nbt;

	public class_1799(class_1935 item) {
		this(item, 1);
	}

	public class_1799(class_1935 item, int count) {
		this.item = item == null ? null : item.method_8389();
		this.count = count;
	}

	public class_1792 method_7909() {
		return method_7960() ? class_1802.field_8162 : item;
	}

	public boolean method_7960() {
		return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
	}

	public int method_7947() {
		return method_7960() ? 0 : count;
	}

	public void method_7939(int count) {
		this.count = count;
	}

	public void method_7933(int amount) {
		method_7939(count + amount);
	}

	public void method_7934(int amount) {
		method_7933(-amount);
	}

	public int method_7914() {
		return method_7909().method_7882();
	}

	public class_1799 method_7972() {
		if (method_7960()) return field_8037;
		class_1799 copy = new class_1799(item, count);
		if (nbt != null) copy.nbt = nbt.method_10707();
		return copy;
	}

	public class_1799 method_46651(int count) {
		class_1799 copy = method_7972();
		if (!copy.method_7960()) copy.method_7939(count);
		return copy;
	}

	/** Splits off up to the given amount into a new stack. */
	public class_1799 method_7971(int amount) {
		int taken = Math.min(amount, count);
		class_1799 part = method_46651(taken);
		method_7934(taken);
		return part;
	}

	public class_2487 method_7969() {
		return nbt;
	}

	public boolean method_7985() {
		return nbt != null && !nbt.method_33133();
	}

	public class_2487 method_7948() {
		if (nbt == null) nbt = new class_2487();
		return nbt;
	}

	public class_2499 method_7921() {
		return nbt == null ? new class_2499() : nbt.method_10554("Enchantments", 10);
	}

	public boolean method_7942() {
		return !method_7921().isEmpty();
	}

	public boolean method_31574(class_1792 item) {
		return method_7909() == item;
	}

	public boolean method_31573(class_6862<class_1792> tag) {
		return tag.contains(class_7923.field_41178.method_10221(method_7909()));
	}

	public class_2561 method_7964() {
		return method_7909().method_7864(this);
	}

	/** Builds the tooltip as the game does: the name, the item's own lines, then Fabric's callback. */
	public List<class_2561> method_7950(class_1657 player, class_1836 context) {
		// Unlike vanilla's getTooltip, this stub adds no enchantment or attribute lines after the
		// item's own lines.
		List<class_2561> lines = new ArrayList<>();
		lines.add(method_7964());
		method_7909().method_7851(this, player == null ? null : player.method_37908(), lines, context);
		ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, lines);
		return lines;
	}

	public static boolean method_31577(class_1799 a, class_1799 b) {
		return a.method_7909() == b.method_7909() && java.util.Objects.equals(a.nbt, b.nbt);
	}

	@Override
	public String toString() {
		return method_7947() + " " + method_7909() + (method_7985() ? " " + nbt : "");
	}
}
