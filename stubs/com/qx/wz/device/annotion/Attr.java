// Stand-in for the Qianxun (QXWZ) device SDK's marker of a listener method and the report it takes.
package com.qx.wz.device.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Attr {
  AttrName attrName();
}
