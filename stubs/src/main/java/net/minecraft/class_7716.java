// Stand-in for Minecraft's ChiseledBookshelfBlockEntity (intermediary class_7716): six book slots.
package net.minecraft;

public class class_7716 extends class_2586 implements class_1263 {
	private final class_1277 books = new class_1277(6);

	@Override
	public int method_5439() {
		return books.method_5439();
	}

	@Override
	public class_1799 method_5438(int slot) {
		return books.method_5438(slot);
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		// Stores any stack, unlike the game, which keeps only bookshelf books.
		books.method_5447(slot, stack);
	}
}
