// Stand-in replacing xUtils 2 (written from the app's calls): fills @ViewInject fields and binds @OnClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Looks the ids up under root. Fields and methods of the target's class and of its superclasses
	 * (up to the framework classes) are handled, whatever their visibility. A view that is not found
	 * leaves its field untouched.
	 */
	public static void inject(Object target, View root) {
		// Only @ViewInject fields and @OnClick methods are handled. xUtils 2 also reads
		// @ContentView, @ResInject and other event annotations, none of which act here.
		if (target == null || root == null) {
			throw new IllegalArgumentException("target and root view must not be null");
		}
		// Superclasses first, so that a subclass binding of the same id wins.
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			injectFields(target, root, c);
			bindClicks(target, root, c);
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
				|| name.startsWith("com.android.");
	}

	private static void injectFields(Object target, View root, Class<?> c) {
		for (Field field : c.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			View view = root.findViewById(inject.value());
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(target, view);
			} catch (Exception e) {
				Log.e(TAG, "cannot inject " + c.getName() + "." + field.getName() + " with " + view, e);
			}
		}
	}

	private static void bindClicks(Object target, View root, Class<?> c) {
		for (Method method : c.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			if (types.length != 1 || !View.class.isAssignableFrom(types[0])) {
				Log.e(TAG, "@OnClick method must take one View: " + c.getName() + "." + method.getName());
				continue;
			}
			method.setAccessible(true);
			View.OnClickListener listener = new ClickListener(target, method);
			for (int id : onClick.value()) {
				View view = root.findViewById(id);
				if (view != null) {
					view.setOnClickListener(listener);
				}
			}
		}
	}

	private static class ClickListener implements View.OnClickListener {
		private final Object target;
		private final Method method;

		ClickListener(Object target, Method method) {
			this.target = target;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(target, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
