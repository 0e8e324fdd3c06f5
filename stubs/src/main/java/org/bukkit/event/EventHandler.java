// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;

    /** A handler that ignores cancelled events is not called for one that is cancelled. */
    boolean ignoreCancelled() default false;
}
