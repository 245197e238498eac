/*
 * Defines an advancement criterion whose conditions hold only the criterion id and a player
 * predicate. Calling trigger satisfies every listening condition for that player.
 */
package dev.syvinor.advancement;

import com.google.gson.JsonObject;

import net.minecraft.class_195;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4558;
import net.minecraft.class_5257;
import net.minecraft.class_5258;

public final class RunicCriterion extends class_4558<RunicCriterion.Conditions> {
	private final class_2960 id;

	public RunicCriterion(class_2960 id) {
		this.id = id;
	}

	@Override
	public class_2960 method_794() {
		return id;
	}

	/**
	 * Only the player predicate is kept; all other JSON fields are ignored.
	 */
	protected Conditions conditionsFromJson(JsonObject obj, class_5258 playerPredicate, class_5257 predicateDeserializer) {
		return new Conditions(this.id, playerPredicate);
	}

	@Override
	protected Conditions method_27854(JsonObject json, class_5258 playerPredicate, class_5257 predicateDeserializer) {
		return conditionsFromJson(json, playerPredicate, predicateDeserializer);
	}

	@Override
	public Conditions method_795(JsonObject json, class_5257 predicateDeserializer) {
		// Parsing is left to the superclass, which reaches conditionsFromJson through
		// method_27854.
		return super.method_27853(json, predicateDeserializer);
	}

	public void trigger(class_3222 player) {
		// The always-true test means any advancement that uses this criterion is granted as soon
		// as trigger runs.
		this.method_22510(player, conditions -> true);
	}

	public static final class Conditions extends class_195 {
		public Conditions(class_2960 id, class_5258 playerPredicate) {
			super(id, playerPredicate);
		}
	}
}
