// Stand-in for Minecraft's MobEntity (intermediary class_1308): on spawn it may enchant the item in its main
// hand with one enchantment that item accepts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class class_1308 extends class_1309 {
	public class_1308(class_1937 world) {
		super(world);
	}

	public void method_5984(class_5819 random, class_1266 difficulty) {
		class_1799 stack = method_6047();
		if (stack.method_7960()) return;
		List<class_1887> candidates = new ArrayList<>();
		for (class_1887 enchantment : class_7923.field_41176) {
			if (!enchantment.method_8195() && enchantment.method_8192(stack)) candidates.add(enchantment);
		}
		if (candidates.isEmpty()) return;
		class_1887 chosen = class_156.method_32309(candidates, random);
		class_1890.method_8214(Map.of(chosen, 1 + random.method_43048(chosen.method_8183())), stack);
	}
}
