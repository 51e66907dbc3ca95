/*
 * Runtime exception for middleware calls that carries the HTTP status code and raw response body,
 * with both folded into its message.
 */
package eu.obvano.motveu.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MiddlewareException extends RuntimeException {

  private final int statusCode;
  private final String body;

  public MiddlewareException(int statusCode, String body) {
    super(buildMessage(statusCode, body));
    this.statusCode = statusCode;
    this.body = body;
  }

  private static String buildMessage(int status, String response) {
    List<String> messageParts = new ArrayList<>();
    // Locale.ENGLISH keeps the number in ASCII digits whatever the device locale.
    messageParts.add(String.format(Locale.ENGLISH, "status: %d", status));
    if (!TextUtils.isEmpty(response)) {
      messageParts.add(String.format(Locale.ENGLISH, "response: %s", response));
    }

    // For example, status 404 with body "x" gives "status: 404, response: x"; a null or empty body
    // gives just "status: 404".
    return TextUtils.join(", ", messageParts);
  }

  public String getBody() {
    return body;
  }

  public int getStatusCode() {
    return statusCode;
  }

}
