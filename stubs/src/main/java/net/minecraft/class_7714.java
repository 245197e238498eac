// Stand-in for Minecraft's ChiseledBookshelfBlock (intermediary class_7714): keeps a six-slot block entity.
package net.minecraft;

public class class_7714 extends class_2248 {
	@Override
	public class_2586 createBlockEntity(class_2338 pos) {
		return new class_7716();
	}
}
