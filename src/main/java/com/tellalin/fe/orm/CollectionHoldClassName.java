/*
 * Marks a collection field with the class name that ObjectConverterUtils.assignValue instantiates
 * for each copied element.
 */
package com.tellalin.fe.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CollectionHoldClassName {
	public abstract String holdClassName();
}
