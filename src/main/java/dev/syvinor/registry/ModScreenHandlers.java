/*
 * Registers the screen handler type for the runic inscription screen, using Fabric's extended type
 * with the handler constructor as factory; the empty initialize only forces class loading so the
 * registration runs.
 */
package dev.syvinor.registry;

import dev.syvinor.SyviNor;
import dev.syvinor.screen.RunicInscriptionScreenHandler;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_2378;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

public final class ModScreenHandlers {
	public static final class_3917<RunicInscriptionScreenHandler> RUNIC_INSCRIPTION = class_2378.method_10230(
		class_7923.field_41187,
		SyviNor.id("runic_inscription"),
		new ExtendedScreenHandlerType<>(RunicInscriptionScreenHandler::new)
	);

	private ModScreenHandlers() {
	}

	public static void initialize() {
	}
}
