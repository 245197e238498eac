// Stand-in for Minecraft's AbstractCriterion (intermediary class_4558): conditions are built from advancement
// JSON; trigger grants each tracked advancement whose conditions pass for the player.
package net.minecraft;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_4558<T extends class_195> {
	private final Map<class_2960, T> tracked = new LinkedHashMap<>();

	public abstract class_2960 method_794();

	protected abstract T method_27854(JsonObject json, class_5258 playerPredicate, class_5257 predicateDeserializer);

	public T method_795(JsonObject json, class_5257 predicateDeserializer) {
		return method_27853(json, predicateDeserializer);
	}

	protected T method_27853(JsonObject json, class_5257 predicateDeserializer) {
		return method_27854(json, class_5258.field_24388, predicateDeserializer);
	}

	/** Tracks the conditions of one advancement's criterion (the server does this when it loads advancements). */
	public void track(class_2960 advancement, T conditions) {
		tracked.put(advancement, conditions);
	}

	public void clearTracked() {
		tracked.clear();
	}

	protected void method_22510(class_3222 player, Predicate<T> predicate) {
		tracked.forEach((advancement, conditions) -> {
			if (conditions.method_27850().method_27806(player) && predicate.test(conditions)) {
				player.grantedAdvancements.add(advancement);
			}
		});
	}
}
