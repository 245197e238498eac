// Stand-in for Minecraft's NbtCompound (intermediary class_2487): a typed map from keys to NBT values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values are stored as plain Java objects rather than NBT elements.
 */
public class class_2487 implements class_2520 {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public boolean method_10545(String key) {
		return values.containsKey(key);
	}

	public void method_10551(String key) {
		values.remove(key);
	}

	public Set<String> method_10541() {
		return values.keySet();
	}

	public boolean method_33133() {
		return values.isEmpty();
	}

	public void method_10566(String key, class_2520 value) {
		values.put(key, value);
	}

	public void method_10582(String key, String value) {
		values.put(key, value);
	}

	public void method_10569(String key, int value) {
		values.put(key, value);
	}

	public void method_10575(String key, short value) {
		// Stores the short widened to an int, so it reads back as an int, whereas Minecraft keeps
		// an NbtShort.
		values.put(key, (int) value);
	}

	public void method_10556(String key, boolean value) {
		values.put(key, value);
	}

	public void method_10549(String key, double value) {
		values.put(key, value);
	}

	/** Returns the compound under the key, or a new detached one. */
	public class_2487 method_10562(String key) {
		return values.get(key) instanceof class_2487 compound ? compound : new class_2487();
	}

	/** Returns the list under the key, or a new detached one. */
	public class_2499 method_10554(String key, int type) {
		// The element type argument is ignored, so any list under the key is returned; Minecraft
		// returns an empty list when the stored list holds another type.
		return values.get(key) instanceof class_2499 list ? list : new class_2499();
	}

	public String method_10558(String key) {
		return values.get(key) instanceof String text ? text : "";
	}

	public int method_10550(String key) {
		return values.get(key) instanceof Number number ? number.intValue() : 0;
	}

	public double method_10574(String key) {
		return values.get(key) instanceof Number number ? number.doubleValue() : 0.0D;
	}

	public boolean method_10577(String key) {
		return values.get(key) instanceof Boolean flag && flag;
	}

	@Override
	public class_2487 method_10707() {
		class_2487 copy = new class_2487();
		values.forEach((key, value) -> copy.values.put(key, value instanceof class_2520 element ? element.method_10707() : value));
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2487 other && other.values.equals(values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
