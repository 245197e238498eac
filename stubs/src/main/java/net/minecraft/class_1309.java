// Stand-in for Minecraft's LivingEntity (intermediary class_1309): random source and main hand.
package net.minecraft;

public class class_1309 extends class_1297 {
	private final class_5819 random = class_5819.method_43047();
	private class_1799 mainHand = class_1799.field_8037;

	public class_1309(class_1937 world) {
		super(world);
	}

	public class_5819 method_6051() {
		return random;
	}

	public class_1799 method_6047() {
		return mainHand;
	}

	public void setMainHand(class_1799 stack) {
		mainHand = stack;
	}
}
