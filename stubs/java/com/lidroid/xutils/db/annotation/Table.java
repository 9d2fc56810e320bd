// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The table name of an entity class; without it the simple class name is used. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**
	 * This has no default here, unlike xUtils 2, where the name may be left out.
	 */
	String name();
}
