/*
 * Declares an annotation for parameters, kept at runtime so reflection can read its required
 * string value and its encoded flag, which defaults to false.
 */
package n.d;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface o_2{
	public boolean encoded() default false;
	String value();
}
