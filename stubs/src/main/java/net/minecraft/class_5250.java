// Stand-in for Minecraft's MutableText (intermediary class_5250): text content, style and siblings.
// Translation keys are resolved through the loaded language (class_2477).
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_5250 implements class_2561 {
	private final String literal;
	private final String key;
	private final Object[] args;
	private final List<class_2561> siblings = new ArrayList<>();
	private class_2583 style = class_2583.field_24360;

	class_5250(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	public class_5250 method_27692(class_124 format) {
		style = style.method_10982(format);
		return this;
	}

	public class_5250 method_27695(class_124... formats) {
		for (class_124 format : formats) method_27692(format);
		return this;
	}

	public class_5250 method_10862(class_2583 style) {
		this.style = style;
		return this;
	}

	public class_5250 method_10852(class_2561 sibling) {
		siblings.add(sibling);
		return this;
	}

	public class_5250 method_27693(String text) {
		return method_10852(class_2561.method_43470(text));
	}

	@Override
	public class_2583 method_10866() {
		return style;
	}

	public String key() {
		return key;
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder();
		if (literal != null) {
			out.append(literal);
		} else {
			Object[] shown = Arrays.stream(args).map(a -> a instanceof class_2561 text ? text.getString() : String.valueOf(a)).toArray();
			String pattern = class_2477.method_10517().method_4679(key);
			try {
				// String.format also accepts conversions such as %d, which Minecraft rejects,
				// showing the raw pattern; here only a pattern that fails to format is shown raw.
				out.append(String.format(pattern, shown));
			} catch (java.util.IllegalFormatException e) {
				out.append(pattern);
			}
		}
		for (class_2561 sibling : siblings) out.append(sibling.getString());
		return out.toString();
	}

	@Override
	public String toString() {
		return getString();
	}
}
