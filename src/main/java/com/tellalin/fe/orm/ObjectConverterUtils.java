/*
 * Copies field values from one object to another by reflection, matching fields by name. Plain
 * fields of identical type are copied by reference. Annotated collections are rebuilt element by
 * element into new objects of the annotated class. Other non-primitive objects are copied
 * recursively into the destination's own instance.
 */
package com.tellalin.fe.orm;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;

public class ObjectConverterUtils {

	public static void assignValue(@NonNull Object src, @NonNull Object dst) throws Exception {
		Class<?> srcClass = src.getClass();
		Class<?> dstClass = dst.getClass();

		// Every declared field of src is looked up with getField, which finds only public fields,
		// so each must be public in both classes or NoSuchFieldException ends the copy.
		Field[] fields = srcClass.getDeclaredFields();

		for (Field each : fields) {

			try {
				if (Collection.class
						.isAssignableFrom(srcClass.getField(each.getName())
								.getType())
						&& Collection.class.isAssignableFrom(dstClass.getField(
								each.getName()).getType())) {
					Collection srcCollectionValue = (Collection) srcClass
							.getField(each.getName()).get(
									src);
					Collection dstCollectionValue = (Collection) dstClass
							.getField(each.getName()).get(
									dst);

					if (srcCollectionValue == null) {
						continue;
					}

					Iterator srcIterator = srcCollectionValue.iterator();
					CollectionHoldClassName annotation = dstClass.getField(
							each.getName()).getAnnotation(
							CollectionHoldClassName.class);

					// Without the annotation the destination collection is left as it was.
					if (annotation != null) {
						try {
							Class<?> holdClass = Class.forName(annotation.holdClassName());
							// A missing collection is created from the field's declared type,
							// which needs a concrete class with a no-argument constructor; an
							// existing one is emptied first.
							if (dstCollectionValue == null) {
								dstCollectionValue = (Collection) dstClass
										.getField(each.getName()).getType()
										.newInstance();
							} else {
								dstCollectionValue.clear();
							}
							while (srcIterator.hasNext()) {
								Object newIterator = null;
								newIterator = holdClass.newInstance();
								dstCollectionValue.add(newIterator);
								Object value = srcIterator.next();
								assignValue(value, newIterator);
							}
							dstClass.getField(each.getName()).set(dst,
									dstCollectionValue);
						} catch (Throwable e) {
							// Any failure here, including an unknown class name, skips just this
							// field.
							continue;
						}
					}

				} else if (!Collection.class.isAssignableFrom(srcClass
						.getField(each.getName()).getType())
						&& !Collection.class.isAssignableFrom(dstClass.getField(
								each.getName()).getType())
						&& each.getType().equals(
								dstClass.getField(each.getName())
										.getType())) {
					Object value = srcClass.getField(each.getName())
							.get(src);
					dstClass.getField(each.getName()).set(dst, value);
				} else {
					// nested objects are converted recursively
					// A null nested source object leaves the destination field unchanged.
					if(!(each.getType().isPrimitive()) && !(dstClass.getField(each.getName()).getType().isPrimitive()) && each.get(src) != null){
						// A null destination object is replaced by a new instance of its declared
						// type before recursing.
						if(dstClass.getField(each.getName()).get(dst) == null){
							dstClass.getField(each.getName()).set(dst, dstClass.getField(each.getName()).getType().newInstance());
						}
						Object inner_src = each.get(src);
						assignValue(inner_src, dstClass.getField(each.getName()).get(dst));
					}
					
				}
			} catch (Exception e) {
				// Fields copied before the failure keep their new values.
				throw e;
			}

		}
	}
}
