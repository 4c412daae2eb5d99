/*
 * Plain public-field holder for an id, a path and a module code.
 */
package org.welvelix.bean;

public class JSAppOpenUniAppInfo {

   public String id;
   public String path;
   public String moduleCode;

}
