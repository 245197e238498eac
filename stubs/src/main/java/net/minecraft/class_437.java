// Stand-in for Minecraft's Screen (intermediary class_437): size, text renderer, child widgets and input.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
	/** Whether shift is held, as the keyboard would tell. */
	public static boolean shiftDown;

	protected final class_2561 field_22785;
	protected class_310 field_22787;
	protected class_327 field_22793;
	public int field_22789;
	public int field_22790;
	private final List<class_342> children = new ArrayList<>();

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public static boolean method_25442() {
		return shiftDown;
	}

	public final void method_25423(class_310 client, int width, int height) {
		field_22787 = client;
		field_22793 = client.field_1772;
		field_22789 = width;
		field_22790 = height;
		children.clear();
		method_25426();
	}

	protected void method_25426() {
	}

	protected <T extends class_342> T method_37063(T child) {
		children.add(child);
		return child;
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_342 child : children) child.method_25394(context, mouseX, mouseY, delta);
	}

	/**
	 * Fills one flat colour over the whole screen, where Minecraft draws a gradient inside a world
	 * or a textured background otherwise.
	 */
	public void method_25420(class_332 context) {
		context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
	}

	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (class_342 child : children) {
			if (child.method_25402(mouseX, mouseY, button)) return true;
		}
		return false;
	}

	/**
	 * Drag, release and scroll reach no child widget here, unlike Minecraft, which passes them on.
	 */
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return false;
	}

	public boolean method_25406(double mouseX, double mouseY, int button) {
		return false;
	}

	public boolean method_25401(double mouseX, double mouseY, double amount) {
		return false;
	}

	public boolean method_25400(char chr, int modifiers) {
		for (class_342 child : children) {
			if (child.method_25400(chr, modifiers)) return true;
		}
		return false;
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}
}
