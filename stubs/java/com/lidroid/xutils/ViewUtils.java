// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	/** Sets the layout of the class's (or a superclass's) @ContentView, then fills the @ViewInject fields. */
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Fills the @ViewInject fields of target (its class and superclasses up to the android ones) from root. */
	public static void inject(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class
				&& !c.getName().startsWith("android."); c = c.getSuperclass()) {
			// Only @ViewInject fields are filled, while xUtils 2 also binds @OnClick-style event
			// methods and @ResInject resources.
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(target, root.findViewById(viewInject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
