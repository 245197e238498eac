// Stand-in for Minecraft's ItemRenderer (intermediary class_918): an item drawn in 3D is recorded on the
// DrawContext that supplied the vertex consumers.
package net.minecraft;

public class class_918 {
	public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
			Object vertexConsumers, class_1937 world, int seed) {
		if (vertexConsumers instanceof class_332 context) context.drawn.add("model " + mode + ": " + stack);
	}
}
