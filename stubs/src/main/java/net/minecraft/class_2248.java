// Stand-in for Minecraft's Block (intermediary class_2248): a block with its default state.
package net.minecraft;

public class class_2248 {
	private final class_2680 defaultState = new class_2680(this);

	public class_2680 method_9564() {
		return defaultState;
	}

	/** The block entity this block keeps, or null; vanilla's BlockEntityProvider. */
	public class_2586 createBlockEntity(class_2338 pos) {
		return null;
	}

	@Override
	public String toString() {
		return "Block{" + class_7923.field_41175.method_10221(this) + "}";
	}
}
