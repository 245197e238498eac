// Stand-in for Minecraft's Formatting (intermediary class_124): the chat colours and styles the mod uses.
package net.minecraft;

public enum class_124 {
	field_1079("dark_red", 0xAA0000),
	field_1065("gold", 0xFFAA00),
	field_1080("gray", 0xAAAAAA),
	field_1063("dark_gray", 0x555555),
	field_1060("green", 0x55FF55),
	field_1061("red", 0xFF5555),
	field_1076("light_purple", 0xFF55FF),
	field_1056("italic", -1);

	private final String name;
	private final int colour;

	class_124(String name, int colour) {
		this.name = name;
		this.colour = colour;
	}

	public String method_537() {
		return name;
	}

	public Integer method_532() {
		return colour < 0 ? null : colour;
	}
}
