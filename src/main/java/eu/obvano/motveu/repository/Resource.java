/*
 * Wraps a value with a SUCCESS, ERROR or LOADING status and an optional error, built only through
 * the static factories because the constructor is private.
 */
package eu.obvano.motveu.repository;

import androidx.annotation.NonNull;

/**
 * A generic class that holds responses together with their state.
 */
public class Resource<T> {

  public enum Status {SUCCESS, ERROR, LOADING}

  public final Status status;
  public final T data;
  /**
   * Non-null only when the caller passes a non-null error to an error factory; success and loading
   * always leave it null.
   */
  public final Throwable error;




  private Resource(Status status, T data, Throwable error) {
    this.status = status;
    this.data = data;
    this.error = error;
  }




  public static <T> Resource<T> error(Throwable error) {
    return error(error, null);
  }




  /**
   * Lets an error result still carry data; the one-argument form passes null.
   */
  public static <T> Resource<T> error(Throwable error, T data) {
    return new Resource<>(Status.ERROR, data, error);
  }




  /**
   * Carries neither data nor error.
   */
  public static <T> Resource<T> loading() {
    return new Resource<>(Status.LOADING, null, null);
  }




  public static <T> Resource<T> success(T data) {
    return new Resource<>(Status.SUCCESS, data, null);
  }




  @Override
  @NonNull
  public String toString() {
    return "Resource{" + "status=" + status + ", data=" + data + ", error=" + error + '}';
  }
}
