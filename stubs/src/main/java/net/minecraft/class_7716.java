// Stand-in for Minecraft's ChiseledBookshelfBlockEntity (intermediary class_7716): six book slots.
package net.minecraft;

public class class_7716 extends class_2586 implements class_1263 {
	private final class_1799[] books = new class_1799[6];

	public class_7716() {
		java.util.Arrays.fill(books, class_1799.field_8037);
	}

	@Override
	public int method_5439() {
		return books.length;
	}

	@Override
	public class_1799 method_5438(int slot) {
		return books[slot];
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		books[slot] = stack;
	}
}
