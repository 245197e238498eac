/*
 * Produces feedback in the player's world at a table or at the player. attunementSuccess calls
 * method_8396 with a pitch that scales with the result level. It then scans tablet sources with
 * AttunementScanner and calls method_14199 at each tablet-to-table midpoint and above the table,
 * using dust tinted by a tier-weighted colour. transmutationSuccess uses a fixed purple dust, and
 * unravelSuccess makes only two method_8396 calls at the player's block. The class holds no state,
 * so calls can come in any order.
 */
package dev.syvinor.effect;

import dev.syvinor.attunement.AttunementScanner;
import dev.syvinor.util.RunicPotency;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.joml.Vector3f;

public final class RunicEffects {
	private RunicEffects() {}

	public static void attunementSuccess(class_3222 player,
	                                     class_2338 tablePos,
	                                     int resultLevel,
	                                     int maxLevel,
	                                     boolean maximum) {
		class_3218 world = player.method_51469();
		// progress maps resultLevel linearly onto 0..1 across 1..maxLevel, clamped; e.g. level 3
		// of 5 gives 2/4 = 0.5, so pitch is 0.84 + 0.14 = 0.98. A maxLevel of 1 or less avoids
		// dividing by zero and takes 1.0, giving the top pitch of 1.12.
		float progress = maxLevel <= 1
				? 1.0f
				: Math.min(1.0f, Math.max(0.0f, (resultLevel - 1.0f) / (maxLevel - 1.0f)));
		float pitch = 0.84f + 0.28f * progress;
		world.method_8396(null, tablePos, class_3417.field_15119,
				class_3419.field_15245, 0.9f, pitch);
		if (maximum) {
			world.method_8396(null, tablePos, class_3417.field_26980,
					class_3419.field_15245, 0.65f, 1.18f);
		}

		List<AttunementScanner.TabletSource> sources =
				AttunementScanner.scanTabletSources(world, tablePos);
		Vector3f colour = weightedColour(sources);
		// One dust object serves every midpoint and the table burst; maximum raises its second
		// argument from 0.90 to 1.15.
		class_2390 dust = new class_2390(colour, maximum ? 1.15f : 0.90f);
		double tx = tablePos.method_10263() + 0.5;
		double ty = tablePos.method_10264() + 1.25;
		double tz = tablePos.method_10260() + 0.5;
		// Each tablet position gets a single beam midpoint, even if it contributes several sources
		Set<class_2338> visualSources = new LinkedHashSet<>();
		for (AttunementScanner.TabletSource source : sources) visualSources.add(source.pos());
		for (class_2338 sourcePos : visualSources) {
			double sx = sourcePos.method_10263() + 0.5;
			// Midpoints sit halfway between a point 0.65 above the tablet block and 1.25 above the
			// table; a table at (0,64,0) and a tablet at (2,64,0) give (1.5, 64.95, 0.5).
			double sy = sourcePos.method_10264() + 0.65;
			double sz = sourcePos.method_10260() + 0.5;
			double mx = (sx + tx) * 0.5;
			double my = (sy + ty) * 0.5;
			double mz = (sz + tz) * 0.5;
			world.method_14199(class_2398.field_11215, mx, my, mz, 2,
					0.16, 0.10, 0.16, 0.02);
			world.method_14199(dust, mx, my, mz, 1, 0.05, 0.05, 0.05, 0.0);
		}

		// maximum raises both table counts (24 vs 14, 20 vs 10) and the dust's last argument.
		world.method_14199(class_2398.field_11215, tx, ty, tz,
				maximum ? 24 : 14, 0.55, 0.35, 0.55, 0.08);
		world.method_14199(dust, tx, ty, tz,
				maximum ? 20 : 10, 0.38, 0.24, 0.38, maximum ? 0.05 : 0.025);
	}

	public static void transmutationSuccess(class_3222 player, class_2338 tablePos) {
		class_3218 world = player.method_51469();
		world.method_8396(null, tablePos, class_3417.field_14858,
				class_3419.field_15245, 0.72f, 1.02f);
		double x = tablePos.method_10263() + 0.5;
		double y = tablePos.method_10264() + 1.18;
		double z = tablePos.method_10260() + 0.5;
		class_2390 purple = new class_2390(
				new Vector3f(0.62f, 0.30f, 0.86f), 0.95f);
		world.method_14199(class_2398.field_11215, x, y, z, 18,
				0.55, 0.32, 0.55, 0.08);
		world.method_14199(class_2398.field_23190, x, y, z, 24,
				0.34, 0.22, 0.34, 0.08);
		world.method_14199(purple, x, y, z, 16, 0.32, 0.20, 0.32, 0.04);
	}

	/**
	 * Averages each source's RunicPotency colour weighted by its tier, so tiers 1 and 3 give (c1 +
	 * 3*c3) / 4; a position listed twice counts twice here though it gets one beam. An empty list,
	 * or tiers summing to zero or less, falls back to the colour for RunicPotency.rgb(2).
	 */
	private static Vector3f weightedColour(List<AttunementScanner.TabletSource> sources) {
		if (sources.isEmpty()) return rgb(RunicPotency.rgb(2));
		float r = 0.0f;
		float g = 0.0f;
		float b = 0.0f;
		float total = 0.0f;
		for (AttunementScanner.TabletSource source : sources) {
			float weight = source.tier();
			Vector3f c = rgb(RunicPotency.rgb(source.tier()));
			r += c.x * weight;
			g += c.y * weight;
			b += c.z * weight;
			total += weight;
		}
		return total <= 0.0f ? rgb(RunicPotency.rgb(2))
				: new Vector3f(r / total, g / total, b / total);
	}

	/**
	 * Unpacks the low 24 bits as 0xRRGGBB into 0..1 floats and ignores any higher byte; 0xFF8000
	 * gives (1.0, about 0.502, 0.0).
	 */
	private static Vector3f rgb(int rgb) {
		return new Vector3f(
				((rgb >> 16) & 255) / 255.0f,
				((rgb >> 8) & 255) / 255.0f,
				(rgb & 255) / 255.0f
		);
	}

	public static void unravelSuccess(class_3222 player) {
		class_3218 world = player.method_51469();
		// Unlike the other two methods, this one centres on the player's own block position rather
		// than on a table.
		class_2338 playerPos = player.method_24515();
		world.method_8396(null, playerPos, class_3417.field_15119,
				class_3419.field_15245, 0.62f, 0.58f);
		world.method_8396(null, playerPos, class_3417.field_26980,
				class_3419.field_15245, 0.58f, 0.74f);
	}
}
