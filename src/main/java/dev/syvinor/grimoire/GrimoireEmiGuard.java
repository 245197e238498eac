/*
 * Uses reflection to switch off EMI's enabled flag, both button visibilities and the search
 * widget's visible field, and to restore them afterwards. enter captures the original values once
 * per active period, then on every call forces them off or HIDDEN. exit writes the captured values
 * back and ends the period, so it does nothing unless an enter succeeded. Both methods share
 * static state under the class lock. A missing EMI class latches missing, and warned limits error
 * output to one message across both methods.
 */
package dev.syvinor.grimoire;

import java.lang.reflect.Field;

public final class GrimoireEmiGuard {
	private static boolean active;
	private static boolean missing;
	private static boolean warned;
	private static Field enabled;
	private static Field configButton;
	private static Field treeButton;
	private static Object initialConfigButton;
	private static Object initialTreeButton;
	private static boolean initialEnabled;
	private static Object searchWidget;
	private static Field searchVisible;
	private static boolean initialSearchVisible;
	private static Object hiddenVisibility;

	private GrimoireEmiGuard() {}

	private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
		Field field = owner.getField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * Walks from the runtime class up through superclasses, because getDeclaredField only sees
	 * fields declared on that exact class, including non-public ones. field(), by contrast, uses
	 * getField, which finds public fields only.
	 */
	private static Field visibleField(Object widget) throws ReflectiveOperationException {
		Class<?> cls = widget.getClass();
		while (cls != null) {
			try {
				Field field = cls.getDeclaredField("field_22764");
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException ignored) {
				cls = cls.getSuperclass();
			}
		}
		throw new NoSuchFieldException("EMI widget visible field");
	}

	private static void searchHidden() {
		try {
			Class<?> cls = Class.forName("dev.emi.emi.screen.EmiScreenManager");
			Object search = field(cls, "search").get(null);
			if (search == null) return;
			// The original visibility is recorded only when a new widget instance appears, so
			// repeated calls never record the false this method already set.
			if (search != searchWidget) {
				searchWidget = search;
				searchVisible = visibleField(search);
				initialSearchVisible = searchVisible.getBoolean(search);
			}
			searchVisible.setBoolean(search, false);
		} catch (Throwable ignored) {
			// Hiding the search widget is best-effort.
		}
	}

	public static synchronized void enter() {
		if (missing) return;
		try {
			// Originals are captured only on the first enter of an active period; capturing again
			// would store the forced values, and exit would then restore those. If the enum has no
			// HIDDEN constant, valueOf throws and active stays false.
			if (!active) {
				Class<?> cls = Class.forName("dev.emi.emi.config.EmiConfig");
				enabled = field(cls, "enabled");
				configButton = field(cls, "emiConfigButtonVisibility");
				treeButton = field(cls, "recipeTreeButtonVisibility");
				initialEnabled = enabled.getBoolean(null);
				initialConfigButton = configButton.get(null);
				initialTreeButton = treeButton.get(null);
				@SuppressWarnings({"rawtypes", "unchecked"})
				Class<? extends Enum> buttonType = configButton.getType().asSubclass(Enum.class);
				hiddenVisibility = Enum.valueOf(buttonType, "HIDDEN");
				active = true;
				System.out.println("[Runic Grimoire] EMI screen visibility temporarily disabled (runtime guard active).");
			}
			enabled.setBoolean(null, false);
			configButton.set(null, hiddenVisibility);
			treeButton.set(null, hiddenVisibility);
			searchHidden();
		} catch (ClassNotFoundException ignored) {
			missing = true;
		} catch (Throwable error) {
			if (!warned) {
				warned = true;
				System.err.println("[Runic Grimoire] EMI runtime suppression failed: " + error);
			}
		}
	}

	public static synchronized void exit() {
		if (!active) return;
		try {
			enabled.setBoolean(null, initialEnabled);
			configButton.set(null, initialConfigButton);
			treeButton.set(null, initialTreeButton);
			if (searchWidget != null && searchVisible != null) {
				searchVisible.setBoolean(searchWidget, initialSearchVisible);
			}
			System.out.println("[Runic Grimoire] EMI screen visibility restored.");
		} catch (Throwable error) {
			if (!warned) {
				warned = true;
				System.err.println("[Runic Grimoire] EMI visibility restore failed: " + error);
			}
		} finally {
			active = false;
			searchWidget = null;
			searchVisible = null;
		}
	}
}
