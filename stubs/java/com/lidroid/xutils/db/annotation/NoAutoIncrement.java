/* Stand-in for xUtils' @NoAutoIncrement, written for this project: the @Id field's own value is stored as the key. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoAutoIncrement {
}
