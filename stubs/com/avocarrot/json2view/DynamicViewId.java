/*
 * Stand-in for json2view's DynamicViewId (com.avocarrot.json2view, not served by any registry here):
 * marks a view-holder field that DynamicView.createView fills with the view of that id.
 */
package com.avocarrot.json2view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DynamicViewId {
    String id() default "";
}
