// Stand-in for Jade's BlockAccessor: what the player looks at, down to the shelf slot the look ray hits.
package snownee.jade.api;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

public interface BlockAccessor {
	class_1937 getLevel();

	class_2338 getPosition();

	int getHitSlot();

	boolean showDetails();
}
