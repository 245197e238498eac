// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): an editable line of text.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 {
	private final class_327 renderer;
	private int x;
	private int y;
	public int field_22758;
	private final int height;
	public boolean field_22764 = true;
	public boolean field_22763 = true;
	private boolean focused;
	private String text = "";
	private int maxLength = 32;
	private class_2561 placeholder;
	private Consumer<String> changedListener;

	public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
		this.renderer = renderer;
		this.x = x;
		this.y = y;
		this.field_22758 = width;
		this.height = height;
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
	}

	public void method_47404(class_2561 placeholder) {
		this.placeholder = placeholder;
	}

	public void method_1863(Consumer<String> listener) {
		this.changedListener = listener;
	}

	public String method_1882() {
		return text;
	}

	public void method_1852(String text) {
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
		if (changedListener != null) changedListener.accept(this.text);
	}

	public int method_46426() {
		return x;
	}

	public int method_46427() {
		return y;
	}

	public void method_46421(int x) {
		this.x = x;
	}

	public void method_46419(int y) {
		this.y = y;
	}

	public boolean method_25402(double mouseX, double mouseY, int button) {
		focused = field_22764 && field_22763 && mouseX >= x && mouseX < x + field_22758 && mouseY >= y && mouseY < y + height;
		return focused;
	}

	/**
	 * Appends at the end of the text with no cursor or character filter; Minecraft inserts at the
	 * cursor and drops characters it does not allow.
	 */
	public boolean method_25400(char chr, int modifiers) {
		if (!focused || !field_22763) return false;
		method_1852(text + chr);
		return true;
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		if (!field_22764) return;
		String shown = text.isEmpty() && placeholder != null ? placeholder.getString() : text;
		context.method_51433(renderer, shown, x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
	}
}
