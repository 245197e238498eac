// Stand-in for Minecraft's BlockHitResult (intermediary class_3965): the block a ray or click hit.
package net.minecraft;

public class class_3965 extends class_239 {
	private final class_2338 pos;
	private final boolean missed;

	public class_3965(class_2338 pos, boolean missed) {
		this.pos = pos;
		this.missed = missed;
	}

	public class_2338 method_17777() {
		return pos;
	}

	public boolean missed() {
		return missed;
	}
}
