/*
 * Pairs a fixed template token, such as {{NAME}}, with the text meant to replace it. The factory
 * methods pick the token from the nested enum. The setReplacement overloads store the value as a
 * CharSequence and return the same object, so creation and value can be chained in one expression.
 * The replacement stays null until one of them is called.
 */
package com.pelbetor.cordova.plugin.logic.utils;

public class StringReplacement {
  public static StringReplacement create(Placeholder placeholder) {
    return new StringReplacement(placeholder);
  }

  public static StringReplacement replaceNumber() {
    return new StringReplacement(Placeholder.NUMBER);
  }

  public static StringReplacement replaceMonth() {
    return new StringReplacement(Placeholder.MONTH);
  }

  public static StringReplacement replaceName() {
    return new StringReplacement(Placeholder.NAME);
  }

  public static StringReplacement replaceValue() {
    return new StringReplacement(Placeholder.VALUE);
  }

  public static StringReplacement replaceDate() {
    return new StringReplacement(Placeholder.DATE);
  }

  public static StringReplacement replaceTelephone() {
      return new StringReplacement(Placeholder.TELEPHONE);
    }

  private Placeholder placeholder;
  private CharSequence replacement;

  private StringReplacement(Placeholder placeholder) {
    this.placeholder = placeholder;
  }

  public String getPlaceholder() {
    return placeholder.getPlaceholder();
  }

  public CharSequence getReplacement() {
    return replacement;
  }

  /**
   * Numbers are stored through String.valueOf, so 5 becomes "5" and 2.5 becomes "2.5". Any later
   * call overwrites the earlier value.
   */
  public StringReplacement setReplacement(int replacement) {
    this.replacement = String.valueOf(replacement);
    return this;
  }

  public StringReplacement setReplacement(double replacement) {
    this.replacement = String.valueOf(replacement);
    return this;
  }
  public StringReplacement setReplacement(CharSequence replacement) {
    this.replacement = replacement;
    return this;
  }

  public enum Placeholder {
    NUMBER("{{NUMBER}}"),
    MONTH("{{MONTH}}"),
    NAME("{{NAME}}"),
    VALUE("{{VALUE}}"),
    DATE("{{DATE}}"),
    /**
     * TELEPHONE's token is spelled {{TELF}}, not after the constant's name, so templates must use
     * that spelling.
     */
    TELEPHONE("{{TELF}}");

    private String placeholder;

    Placeholder(String placeholder) {
      this.placeholder = placeholder;
    }

    public String getPlaceholder() {
      return placeholder;
    }
  }
}
