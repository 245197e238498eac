// Stand-in for Minecraft's DrawContext (intermediary class_332). Rendering is not rebuilt: it records, in
// order, each string, rectangle, texture and item it is asked to draw, so a run can read what the screen shows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
	private final class_4587 matrices = new class_4587();
	/** What was drawn, one line each: "text x,y: ...", "fill x1,y1,x2,y2 #colour", "texture id", "item ...". */
	public final List<String> drawn = new ArrayList<>();

	public class_4587 method_51448() {
		return matrices;
	}

	public Object method_51450() {
		return this;
	}

	/**
	 * Empty here; Minecraft flushes its pending vertex buffers.
	 */
	public void method_51452() {
	}

	public void method_25294(int x1, int y1, int x2, int y2, int colour) {
		drawn.add("fill " + matrices.x(x1) + "," + matrices.y(y1) + "," + matrices.x(x2) + "," + matrices.y(y2) + " #" + Integer.toHexString(colour));
	}

	public void method_49601(int x, int y, int width, int height, int colour) {
		drawn.add("border " + matrices.x(x) + "," + matrices.y(y) + " " + width + "x" + height + " #" + Integer.toHexString(colour));
	}

	public int method_51433(class_327 renderer, String text, int x, int y, int colour, boolean shadow) {
		drawn.add("text " + matrices.x(x) + "," + matrices.y(y) + ": " + text);
		return x + renderer.method_1727(text);
	}

	public int method_51439(class_327 renderer, class_2561 text, int x, int y, int colour, boolean shadow) {
		return method_51433(renderer, text.getString(), x, y, colour, shadow);
	}

	public void method_25300(class_327 renderer, String text, int centerX, int y, int colour) {
		method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, colour, true);
	}

	public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int colour) {
		method_25300(renderer, text.getString(), centerX, y, colour);
	}

	/**
	 * The width is ignored and the text stays on one line; Minecraft wraps it to lines of at most
	 * that width.
	 */
	public void method_51440(class_327 renderer, class_2561 text, int x, int y, int width, int colour) {
		method_51433(renderer, text.getString(), x, y, colour, false);
	}

	public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
		drawn.add("tooltip " + x + "," + y + ": " + text.getString());
	}

	public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
		for (class_2561 line : lines) method_51438(renderer, line, x, y);
	}

	public void method_51427(class_1799 stack, int x, int y) {
		drawn.add("item " + matrices.x(x) + "," + matrices.y(y) + ": " + stack);
	}

	public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		drawn.add("texture " + texture + " " + matrices.x(x) + "," + matrices.y(y) + " " + width + "x" + height);
	}

	/**
	 * The z value is dropped; Minecraft draws at that depth.
	 */
	public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		method_25290(texture, x, y, u, v, width, height, textureWidth, textureHeight);
	}
}
