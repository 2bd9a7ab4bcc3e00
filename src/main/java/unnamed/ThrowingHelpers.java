/*
 * Serves two roles. An instance, chosen by kind, acts as an insets listener and as a transformer.
 * The static helpers each build a message and throw a specific exception, so none of them returns
 * normally. String parts are joined in argument order unless a comment says otherwise, and null
 * values appear as "null".
 */
package unnamed;

import ai.brironex.MainActivity;

import android.view.View;

public final class ThrowingHelpers implements InsetsListener, Transformer {
  public final int kind;

  /**
   * This constructor always sets kind to 17, whatever marker is passed.
   */
  public ThrowingHelpers(KindMarker marker) {
    this.kind = 17;
  }

  @Override
  public WindowInsetsState onApplyWindowInsets(View v, WindowInsetsState insets) {
    // Kind 3 applies a bottom inset margin. Every other kind, including 17 and 23, applies top
    // inset padding.
    switch (kind) {
      case 3:
        return MainActivity.applyBottomInsetMargin(v, insets);
      default:
        return MainActivity.applyTopInsetPadding(v, insets);
    }
  }

  @Override
  public Object transform(Object remoteGroupId) {
    // Kind 17 maps any input to ResultHolder.EMPTY, kind 23 returns the input unchanged, and every
    // other kind returns null.
    switch (kind) {
      case 17:
        return ResultHolder.EMPTY;
      case 23:
        return remoteGroupId;
      default:
        return null;
    }
  }
  
  public ThrowingHelpers(int kind) {
    this.kind = kind;
  }
  
  public static void throwClassCast() {
    throw new java.lang.ClassCastException();
  }
  
  /**
   * The message is the prefix followed by "WxH". For example, prefix "Bad size " with 640 and 480
   * gives "Bad size 640x480".
   */
  public static void throwIllegalSize(int x, int y, String prefix) {
    StringBuilder sb = new StringBuilder(prefix);
    sb.append(x);
    sb.append('x');
    sb.append(y);;
    throw new IllegalArgumentException(sb.toString());
  }

  public static void throwIllegalStateIndexed(int value, String prefix) {
    StringBuilder sb = new java.lang.StringBuilder(prefix);
    sb.append(value);
    String s = sb.toString();
    throw new java.lang.IllegalStateException(s.toString());
  }

  /**
   * The leading "" makes this string concatenation. For example, "a" and null give "anull".
   */
  public static void throwIllegalArgument(Object o1, Object o2) {
    throw new java.lang.IllegalArgumentException("" + o1 + o2);
  }

  /**
   * Joins three values into the message and keeps the given cause.
   */
  public static void throwIllegalStateWithCause(Object o1, Object o2, Object o3, Throwable cause) {
    throw new java.lang.IllegalStateException("" + o1 + o2 + o3, cause);
  }

  /**
   * Throws Kotlin's internal reflection error with the prefix followed by the value.
   */
  public static void throwReflectionError(Object value, String prefix) {
    StringBuilder sb = new java.lang.StringBuilder(prefix);
    sb.append(value);
    throw new kotlin.reflect.jvm.internal.KotlinReflectionInternalError(sb.toString());
  }

  /**
   * The message is the prefix, then the value, then remoteGroupId, which is the third parameter.
   */
  public static void throwIllegalStatePair(Object value, String prefix, Object remoteGroupId) {
    StringBuilder sb = new java.lang.StringBuilder(prefix);
    sb.append(value);
    sb.append(remoteGroupId);
    String s = sb.toString();
    throw new java.lang.IllegalStateException(s);
  }

  /**
   * Appends ", " and out to the caller's builder, which changes that builder, then throws with its
   * full contents.
   */
  public static void throwIllegalStateAppended(Object out, StringBuilder builder) {
    builder.append((Object) ", ");
    builder.append(out);
    String msg = builder.toString();
    throw new java.lang.IllegalStateException(msg.toString());
  }

  public static void throwRuntime(String msg) {
    throw new java.lang.RuntimeException(msg);
  }

  /**
   * Adds a closing parenthesis after the three values. For example, prefix "f(" with "a", ",", "b"
   * gives "f(a,b)".
   */
  public static void throwReflectionErrorDetailed(String prefix, Object first, Object second, Object third) {
    StringBuilder sb = new java.lang.StringBuilder(prefix);
    sb.append(first);
    sb.append(second);
    sb.append(third);
    sb.append(')');
    throw new kotlin.reflect.jvm.internal.KotlinReflectionInternalError(sb.toString());
  }

  public static void throwRuntimeWithCause(String msg, Throwable cause) {
    throw new java.lang.RuntimeException(msg, cause);
  }

  /**
   * Appends to the caller's builder. For example, a builder holding "Expected " with count 3 gives
   * "Expected 3 items.".
   */
  public static void throwItemCount(StringBuilder out, int count) {
    out.append(count);
    out.append((Object) " items.");
    String s = out.toString();
    throw new java.lang.IllegalStateException(s.toString());
  }

  public static void throwIllegalStateMessage(Object value, String msg) {
    StringBuilder sb = new java.lang.StringBuilder(msg);
    sb.append(value);
    String s = sb.toString();
    throw new java.lang.IllegalStateException(s);
  }

  /**
   * The message is msg, then first, then second, which differs from the parameter order.
   */
  public static void throwIllegalArgumentMessage(Object first, String msg, Object second) {
    StringBuilder sb = new java.lang.StringBuilder(msg);
    sb.append(first);
    sb.append(second);
    String s = sb.toString();
    throw new java.lang.IllegalArgumentException(s.toString());
  }

  public static void throwUnsupported(String msg) {
    throw new java.lang.UnsupportedOperationException(msg);
  }

  /**
   * The prefix is followed by the three values with no separators.
   */
  public static void throwIllegalStateConcat(String prefix, Object x0, Object x1, Object x2) {
    StringBuilder sb = new StringBuilder(prefix);
    sb.append(x0);
    sb.append(x1);
    sb.append(x2);
    String msg = sb.toString();
    throw new java.lang.IllegalStateException(msg);
  }

  public static void throwIllegalArgumentConcat(Object x, String prefix) {
    StringBuilder sb = new java.lang.StringBuilder(prefix);
    sb.append(x);
    String msg = sb.toString();
    throw new java.lang.IllegalArgumentException(msg);
  }

  public static void throwNullPointer(String msg) {
    throw new java.lang.NullPointerException(msg);
  }

  public static void throwIllegalArgumentPrefix(Object value, String msg) {
    StringBuilder sb = new java.lang.StringBuilder(msg);
    sb.append(value);
    throw new java.lang.IllegalArgumentException(sb.toString());
  }

  public static void throwIllegalStatePrefix(Object out, String prefix) {
    StringBuilder sb = new java.lang.StringBuilder(prefix);
    sb.append(out);
    String s = sb.toString();
    throw new java.lang.IllegalStateException(s.toString());
  }

  public static void throwIllegalArgumentPrefixed(Object out, String msg) {
    StringBuilder sb = new StringBuilder(msg);
    sb.append(out);
    String s = sb.toString();
    throw new java.lang.IllegalArgumentException(s.toString());
  }

  public static void throwIllegalStateChecked(Object value, String msg) {
    StringBuilder sb = new java.lang.StringBuilder(msg);
    sb.append(value);
    String s = sb.toString().toString();
    throw new java.lang.IllegalStateException(s);
  }

  /**
   * Adds a closing single quote. For example, "Unknown key '" with id gives "Unknown key 'id'".
   */
  public static void throwIllegalStateQuoted(Object value, String msg) {
    StringBuilder sb = new java.lang.StringBuilder(msg);
    sb.append(value);
    sb.append('\'');
    throw new java.lang.IllegalStateException(sb.toString().toString());
  }

  public static void throwIllegalStateValue(Object out, String msg) {
    StringBuilder sb = new java.lang.StringBuilder(msg);
    sb.append(out);

    String s = sb.toString();
    throw new java.lang.IllegalStateException(s);
  }
}
