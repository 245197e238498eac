// Stand-in for Jade's BlockAccessor: what the player looks at.
package snownee.jade.api;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3965;

public interface BlockAccessor {
	class_1937 getLevel();

	class_2338 getPosition();

	class_3965 getHitResult();

	boolean showDetails();
}
