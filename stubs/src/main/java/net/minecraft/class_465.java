// Stand-in for Minecraft's HandledScreen (intermediary class_465): a screen over a screen handler, drawing its
// background, slots and foreground, and sending slot clicks to the server.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
	protected final T field_2797;
	protected final class_2561 field_29347;
	protected int field_2792 = 176;
	protected int field_2779 = 166;
	protected int field_2776;
	protected int field_2800;
	protected int field_25267 = 8;
	protected int field_25268 = 6;
	protected int field_25269 = 8;
	protected int field_25270;

	protected class_465(T handler, class_1661 inventory, class_2561 title) {
		super(title);
		this.field_2797 = handler;
		this.field_29347 = class_2561.method_43471("container.inventory");
		this.field_25270 = field_2779 - 94;
	}

	public T method_17577() {
		return field_2797;
	}

	@Override
	protected void method_25426() {
		field_2776 = (field_22789 - field_2792) / 2;
		field_2800 = (field_22790 - field_2779) / 2;
	}

	protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

	protected void method_2388(class_332 context, int mouseX, int mouseY) {
		context.method_51439(field_22793, field_22785, field_25267, field_25268, 0x404040, false);
		context.method_51439(field_22793, field_29347, field_25269, field_25270, 0x404040, false);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		method_2389(context, delta, mouseX, mouseY);
		super.method_25394(context, mouseX, mouseY, delta);
		class_4587 matrices = context.method_51448();
		matrices.method_22903();
		matrices.method_22904(field_2776, field_2800, 0.0);
		for (class_1735 slot : field_2797.field_7761) {
			if (slot.method_7682() && slot.method_7681()) context.method_51427(slot.method_7677(), slot.field_7873, slot.field_7872);
		}
		method_2388(context, mouseX, mouseY);
		matrices.method_22909();
	}

	protected void method_2380(class_332 context, int mouseX, int mouseY) {
		// Finds the slot under the pointer even while a stack is carried; Minecraft shows this
		// tooltip only with an empty cursor.
		class_1735 slot = slotAt(mouseX, mouseY);
		if (slot != null && slot.method_7681()) {
			context.method_51434(field_22793, slot.method_7677().method_7950(field_22787.field_1724, class_1836.field_41070), mouseX, mouseY);
		}
	}

	private class_1735 slotAt(double mouseX, double mouseY) {
		for (class_1735 slot : field_2797.field_7761) {
			double x = mouseX - field_2776 - slot.field_7873;
			double y = mouseY - field_2800 - slot.field_7872;
			if (slot.method_7682() && x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
		}
		return null;
	}

	protected boolean method_2381(double mouseX, double mouseY, int left, int top, int button) {
		return mouseX < left || mouseY < top || mouseX >= left + field_2792 || mouseY >= top + field_2779;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (super.method_25402(mouseX, mouseY, button)) return true;
		class_1735 slot = slotAt(mouseX, mouseY);
		// A click off every slot sends nothing; Minecraft sends a click that drops the carried
		// stack when outside the screen.
		if (slot == null) return false;
		// Only pickup or shift quick-move; Minecraft also sends clone, throw and drag actions.
		class_1713 action = class_437.method_25442() ? class_1713.field_7794 : class_1713.field_7790;
		field_22787.field_1761.method_2906(field_2797.field_7763, slot.field_7874, button, action, field_22787.field_1724);
		return true;
	}

	@Override
	public void method_25419() {
		field_22787.serverPlayer.method_7346();
		super.method_25419();
	}
}
