// Stand-in for the scrambled copy of Gson's TypeToken: subclasses name the type argument, getType() returns it.
// It cannot extend com.google.gson.reflect.TypeToken, which accepts only direct subclasses.
package com.aux.aux.aUx;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class lpt3<T> {
	private final Type type;

	protected lpt3() {
		Type superclass = getClass().getGenericSuperclass();
		if (!(superclass instanceof ParameterizedType)) {
			throw new IllegalStateException("missing type argument");
		}
		type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
	}

	public final Type getType() {
		return type;
	}
}
