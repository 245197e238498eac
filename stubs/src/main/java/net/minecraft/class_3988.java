// Stand-in for Minecraft's MerchantEntity (intermediary class_3988): a villager holding its trade offers.
package net.minecraft;

public class class_3988 extends class_1297 {
	protected class_1916 field_17721;

	public class_3988(class_1937 world) {
		super(world);
	}

	public class_1916 method_8264() {
		if (field_17721 == null) field_17721 = new class_1916();
		return field_17721;
	}
}
