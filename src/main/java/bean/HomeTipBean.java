/*
 * Empty class with no fields or methods; it declares only the type itself.
 */
package bean;

public class HomeTipBean {
}
