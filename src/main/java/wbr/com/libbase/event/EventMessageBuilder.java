/*
 * Fluent builder that fills one EventMessage through its setters, with each with-method returning
 * the same builder for chaining.
 */
package wbr.com.libbase.event;

import java.util.Map;

public  final  class EventMessageBuilder {

  /**
   * Created once per builder; build returns this same instance, so later with-calls still change a
   * message already built.
   */
  private EventMessage eventMessage;

  /**
   * Private, so instances come only from newBuilder.
   */
  private EventMessageBuilder() {
    eventMessage = new EventMessage();
  }

  /**
   * Each call gives a fresh builder with its own EventMessage.
   */
  public static EventMessageBuilder newBuilder() {
    return new EventMessageBuilder();
  }


  public EventMessageBuilder withCode(int code) {
    eventMessage.setCode(code);
    return this;
  }

  public EventMessageBuilder withStatus(int status) {
    eventMessage.setStatus(status);
    return this;
  }

  public EventMessageBuilder withContent(String content) {
    eventMessage.setContent(content);
    return this;
  }

  public EventMessageBuilder withMessage(String message) {
    eventMessage.setMessage(message);
    return this;
  }

  public EventMessageBuilder withText(String text) {
    eventMessage.setText(text);
    return this;
  }

  public EventMessageBuilder withObj(Object obj) {
    eventMessage.setObj(obj);
    return this;
  }

  public EventMessageBuilder withMap(Map<String, Object> map) {
    eventMessage.setMap(map);
    return this;
  }

  public EventMessage build() {
    return eventMessage;
  }



}
