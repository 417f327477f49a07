// Stand-in for the not-served org.simple.eventbus library (androideventbus): marks a one-argument
// method that EventBus.register finds. Written from the project's callers.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /** Only events posted under this tag reach the method; post(event) uses the default tag. */
    String tag() default EventBus.DEFAULT_TAG;

    ThreadMode mode() default ThreadMode.MAIN;

    /** One post reaches one such method only: the one registered last among those that match. */
    boolean singlePost() default false;
}
