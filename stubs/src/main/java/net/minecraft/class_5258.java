// Stand-in for Minecraft's LootContextPredicate (intermediary class_5258): the player predicate of a criterion;
// the stand-in's is always met.
package net.minecraft;

public class class_5258 {
	public static final class_5258 field_24388 = new class_5258();

	public boolean method_27806(class_3222 player) {
		return true;
	}
}
