package com.garsatro.ledlightfun;

import java.lang.reflect.Field;

/**
 * The screens start their repeating work as Threads whose first run posts to the main looper;
 * a test waits for those first runs before it moves the clock.
 */
public class Threads {
	public static void join(Object owner) throws Exception {
		for (Field field : owner.getClass().getDeclaredFields()) {
			if (Thread.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				((Thread) field.get(owner)).join();
			}
		}
	}
}
