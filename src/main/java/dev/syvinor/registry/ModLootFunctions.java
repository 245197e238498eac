/*
 * Registers the loot function type that builds runic tablets, backed by its serializer; the empty
 * initialize only forces the class to load, which runs that registration.
 */
package dev.syvinor.registry;

import dev.syvinor.SyviNor;
import dev.syvinor.loot.GenerateRunicTabletLootFunction;

import net.minecraft.class_2378;
import net.minecraft.class_5339;
import net.minecraft.class_7923;

public final class ModLootFunctions {
	public static final class_5339 GENERATE_RUNIC_TABLET = class_2378.method_10230(
		class_7923.field_41134,
		SyviNor.id("generate_runic_tablet"),
		new class_5339(new GenerateRunicTabletLootFunction.Serializer())
	);

	private ModLootFunctions() {
	}

	public static void initialize() {
	}
}
