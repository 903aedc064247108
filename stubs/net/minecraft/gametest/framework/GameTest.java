// Stand-in for Minecraft's @GameTest (Minecraft cannot be had here): marks a game test method.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** The structure the test is built on; the stand-in server places none. */
    String template() default "";

    int timeoutTicks() default 100;

    String batch() default "defaultBatch";
}
