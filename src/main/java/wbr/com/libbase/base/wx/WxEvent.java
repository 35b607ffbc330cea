/*
 * Carries one authentication code string in a public, mutable field.
 */
package wbr.com.libbase.base.wx;

/**
 * 该类仅提供了一个身份认证的CODE
 */
public class WxEvent {

  public String code;
  public WxEvent(String code) {
    this.code = code;
  }
}
