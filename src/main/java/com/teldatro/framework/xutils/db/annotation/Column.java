package com.teldatro.framework.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored by DbManager; fields without it are not stored.
 * isId marks the primary key, autoGen lets the database generate it.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	String name();

	boolean isId() default false;

	boolean autoGen() default true;
}
