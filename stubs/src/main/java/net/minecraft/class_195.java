// Stand-in for Minecraft's AbstractCriterionConditions (intermediary class_195).
package net.minecraft;

public abstract class class_195 {
	private final class_5258 playerPredicate;

	protected class_195(class_2960 id, class_5258 playerPredicate) {
		// This stub drops the id, whereas vanilla keeps it.
		this.playerPredicate = playerPredicate;
	}

	protected class_5258 method_27850() {
		return playerPredicate;
	}
}
