// Stand-in for Minecraft's Enchantment (intermediary class_1887): maximum level, accepted items, curse flag
// and which enchantments exclude each other.
package net.minecraft;

public class class_1887 {
	private final int maxLevel;
	private final class_1886 target;
	private final boolean curse;
	private final String exclusiveGroup;

	public class_1887(int maxLevel, class_1886 target, boolean curse, String exclusiveGroup) {
		this.maxLevel = maxLevel;
		this.target = target;
		this.curse = curse;
		this.exclusiveGroup = exclusiveGroup;
	}

	public int method_8183() {
		return maxLevel;
	}

	public boolean method_8195() {
		return curse;
	}

	public boolean method_8192(class_1799 stack) {
		return target.method_8177(stack.method_7909());
	}

	protected boolean method_8180(class_1887 other) {
		// In this stub, two enchantments exclude each other when they share a group name, whereas
		// vanilla's base class only refuses itself and leaves other exclusions to subclass
		// overrides.
		return this != other && (exclusiveGroup == null || !exclusiveGroup.equals(other.exclusiveGroup));
	}

	public final boolean method_8188(class_1887 other) {
		return method_8180(other) && other.method_8180(this);
	}

	public String method_8184() {
		class_2960 id = class_7923.field_41176.method_10221(this);
		return "enchantment." + id.method_12836() + "." + id.method_12832();
	}

	public class_2561 method_8179(int level) {
		class_5250 name = class_2561.method_43471(method_8184());
		name.method_27692(curse ? class_124.field_1061 : class_124.field_1080);
		if (level != 1 || maxLevel != 1) {
			name.method_27693(" ").method_10852(class_2561.method_43471("enchantment.level." + level));
		}
		return name;
	}

	@Override
	public String toString() {
		return String.valueOf(class_7923.field_41176.method_10221(this));
	}
}
