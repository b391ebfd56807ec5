package com.miritix;

import android.view.View;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InjectionUtils {

	/**
	 * Use with an InjectView attribute on an Activity to populate View members
	 * with their corresponding View in the Activity's layout
	 *
	 * @param activity
	 *            instance of the Activity to inject views into
	 */
	public static void injectActivity(Activity activity) {
		// Activity is the stop class, so only fields declared in subclasses of it are injected.
		Field[] fields = InjectionUtils.getAnnotatedFields(activity.getClass(), InjectView.class, Activity.class);
		for (Field field : fields) {
			int viewId = -1;
			try {
				viewId = InjectionUtils.getLayoutId(field);
				field.setAccessible(true);
				field.set(activity, activity.findViewById(viewId));
			} catch (Throwable th) {
				App.log().debug(activity, "Activity Injection Failed! field:%s, viewId:%s", field.getName(), viewId);
				App.log().error(InjectionUtils.class, th);
			}
		}
	}

	/**
	 * Use with an InjectView attribute on a Fragment to populate View members
	 * with their corresponding View in the Fragment's layout
	 * 
	 * @param fragment
	 *            instance of the Fragment to inject views into
	 * @param view
	 *            the view the fragment inflated from its layout
	 */
	public static void injectFragment(Fragment fragment, View view) {
		InjectionUtils.injectClass(fragment, view, Fragment.class);

	}

	public static void injectClass(Object instance, View view, Class stopClass) {
		Field[] fields = InjectionUtils.getAnnotatedFields(instance.getClass(), InjectView.class, stopClass);
		for (Field field : fields) {
			int viewId = -1;
			try {
				viewId = InjectionUtils.getLayoutId(field);
				field.setAccessible(true);
				View toInject = view.findViewById(viewId);
				App.log().debug(instance, "Inject! field:%s %s, viewId:%s %s", field.getName(), field.getType().getName(), viewId, toInject);
				field.set(instance, toInject);
			} catch (Throwable th) {
				App.log().debug(instance, "Injection Failed! field:%s, viewId:%s", field.getName(), viewId);
				App.log().error(InjectionUtils.class, th);
			}
		}
	}

	private static int getLayoutId(Field f) {
		InjectView inject = f.getAnnotation(InjectView.class);

		int viewId;
		// With no explicit id, the id is resolved by name under the "id" type in this package;
		// getIdentifier returns 0 when no id matches.
		if (inject.value() == -1) {
			String name = f.getName();
			if (!"".equals(inject.name())) {
				name = inject.name();
			}

			viewId = App.res().getIdentifier(name, "id", App.packageName());
		} else {
			viewId = inject.value();
		}
		return viewId;
	}

	public static int getLayoutId(Layout anno) {
		int layoutId = -1;
		// Unlike views, layouts have no field name to fall back on, so a name or id is required.
		if (anno.value() == -1) {
			if ("".equals(anno.name())) {
				throw new RuntimeException("Layout Attribute requires a name or an id");
			} else {
				layoutId = App.res().getIdentifier(anno.name(), "layout", App.packageName());
			}
		} else {
			layoutId = anno.value();
		}
		return layoutId;
	}

	/**
	 * Reflex on any View class, make sure your class extends {@link View}
	 * 
	 * @param instance
	 *            a class extending {@link View}
	 */
	public static void injectView(View instance) {
		Field[] fields = InjectionUtils.getAnnotatedFields(instance.getClass(), InjectView.class, View.class);
		for (Field field : fields) {
			int viewId = -1;
			try {
				viewId = InjectionUtils.getLayoutId(field);
				field.setAccessible(true);
				field.set(instance, instance.findViewById(viewId));
			} catch (Throwable th) {
				App.log().debug(instance, "View Injection Failed! field:%s, viewId:%s", field.getName(), viewId);
				App.log().error(InjectionUtils.class, th);
			}
		}

	}

	/**
	 * Gets all the annotations of a specific type from a clazz that are not
	 * from a specific base class.
	 * 
	 * @param clazz
	 *            class to search
	 * @param annotationClass
	 *            the annotation to search for
	 * @param stopClass
	 *            superclass at which the search stops; its fields are not included
	 * @return an array of Field objects that match the criteria
	 */
	public static Field[] getAnnotatedFields(Class clazz, Class<? extends Annotation> annotationClass, Class stopClass) {

		Field[] allFields = InjectionUtils.getDeclaredFields(clazz, stopClass);
		//now we take the resulting fields and check their annotations
		List<Field> annotatedFields = new LinkedList<Field>();
		for (Field field : allFields) {
			if (field.isAnnotationPresent(annotationClass)) {
				annotatedFields.add(field);
			}
		}

		return annotatedFields.toArray(new Field[annotatedFields.size()]);
	}

	public static <T extends Annotation> T getAnnotation(Class clazz, Class<T> annotationClass, Class stopClass) {
		Class curr = clazz;
		T anno = (T) curr.getAnnotation(annotationClass);
		// Walks up the hierarchy until found or stopClass is reached; stopClass itself is checked,
		// and a stopClass that is not an ancestor makes getSuperclass reach null and throw.
		while (anno == null && curr != stopClass) {
			curr = curr.getSuperclass();
			anno = (T) curr.getAnnotation(annotationClass);
		}
		return anno;
	}

	public static Field[] getDeclaredFields(Class clazz, Class stopClass) {
		List<Field> fields = new LinkedList<Field>();

		App.log().debug("getDeclaredFields", "class: %s", clazz.getName());

		final Field[] declaredFields = clazz.getDeclaredFields();

		Collections.addAll(fields, declaredFields);

		Class superClazz = clazz.getSuperclass();

		//break and don't check any more deps
		if (superClazz != null && superClazz != stopClass) {

			Field[] declaredFieldsOfSuper = getDeclaredFields(superClazz, stopClass);
			if (declaredFieldsOfSuper.length > 0) {
				Collections.addAll(fields, declaredFieldsOfSuper);
			}
		}

		return fields.toArray(new Field[fields.size()]);
	}

	public static void injectServices(Object instance, ServiceContainer services,
	        Class stopClass) {
		try {
			Field[] fields = getAnnotatedFields(instance.getClass(), InjectService.class, stopClass);
			for (Field field : fields) {
				try {
					field.setAccessible(true);

					// The service is looked up by the field's declared type.
					field.set(instance, services.service(field.getType()));
				} catch (Throwable th) {
					App.log().debug(instance, "Service Injection Failed! field:%s - %s", field.getName(), field.getType().getName());
					App.log().error(InjectionUtils.class, th);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
