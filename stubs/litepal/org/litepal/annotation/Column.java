// Stand-in for LitePal's column annotation (org.litepal.annotation.Column): tunes how a model
// field is stored in its table. Read by org.litepal.crud.ModelTable.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** UNIQUE constraint on the column (applied when the table is created). */
    boolean unique() default false;

    /** SQL default of the column; "" means none. A field left null on save gets this value. */
    String defaultValue() default "";

    /** true: the field is not stored at all. */
    boolean ignore() default false;
}
