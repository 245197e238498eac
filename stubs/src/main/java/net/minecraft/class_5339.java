// Stand-in for Minecraft's LootFunctionType (intermediary class_5339): a registered function serializer.
package net.minecraft;

public class class_5339 {
	private final class_120.class_123<?> serializer;

	public class_5339(class_120.class_123<?> serializer) {
		this.serializer = serializer;
	}

	public class_120.class_123<?> method_29318() {
		return serializer;
	}
}
