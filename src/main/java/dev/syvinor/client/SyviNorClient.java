/*
 * Client start-up: it ties the RUNIC_INSCRIPTION handler type to RunicInscriptionScreen and adds
 * extra tooltip lines to configured tablets while class_437.method_25442 returns true.
 */
package dev.syvinor.client;

import dev.syvinor.item.RunicTabletItem;
import dev.syvinor.registry.ModScreenHandlers;
import dev.syvinor.util.RunicPotency;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3929;
import net.minecraft.class_437;

public final class SyviNorClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		class_3929.method_17542(ModScreenHandlers.RUNIC_INSCRIPTION, RunicInscriptionScreen::new);

		ItemTooltipCallback.EVENT.register((stack, context, lines) -> {
			if (!(stack.method_7909() instanceof RunicTabletItem tablet)) return;
			// Unconfigured tablets, and any time method_25442 returns false, add nothing.
			if (!RunicTabletItem.isConfiguredTablet(stack) || !class_437.method_25442()) return;

			// A blank line separates the three translated lines. The middle line names the dust
			// for this tablet's tier.
			lines.add(class_2561.method_43473());
			lines.add(class_2561.method_43471("tooltip.runic_attunement.extended.shelf")
				.method_27692(class_124.field_1080));
			lines.add(class_2561.method_43469("tooltip.runic_attunement.extended.grind",
					RunicPotency.dustName(tablet.tier()))
				.method_27692(class_124.field_1080));
			lines.add(class_2561.method_43471("tooltip.runic_attunement.extended.reforge")
				.method_27692(class_124.field_1080));
		});
	}
}
