// Stand-in for Minecraft's MatrixStack (intermediary class_4587): keeps the translation and scale of each level.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
	private final Deque<double[]> stack = new ArrayDeque<>();
	private double[] top = {0, 0, 0, 1};

	public void method_22903() {
		stack.push(top.clone());
	}

	public void method_22909() {
		top = stack.pop();
	}

	public void method_22904(double x, double y, double z) {
		top[0] += x * top[3];
		top[1] += y * top[3];
		top[2] += z * top[3];
	}

	/**
	 * Uses x alone as one uniform factor, ignoring y and z; Minecraft's matrix scales each axis by
	 * its own factor.
	 */
	public void method_22905(float x, float y, float z) {
		top[3] *= x;
	}

	public int x(int localX) {
		return (int) Math.round(top[0] + localX * top[3]);
	}

	public int y(int localY) {
		return (int) Math.round(top[1] + localY * top[3]);
	}
}
