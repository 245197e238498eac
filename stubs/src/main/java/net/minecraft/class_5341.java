// Stand-in for Minecraft's LootCondition (intermediary class_5341).
package net.minecraft;

import java.util.function.Predicate;

public interface class_5341 extends Predicate<class_47> {
	interface class_210 {
		class_5341 build();
	}
}
