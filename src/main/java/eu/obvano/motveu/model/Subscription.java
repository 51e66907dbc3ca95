/*
 * Gson target for a subscription reply: the status key becomes a nested Status whose id has no
 * getter, so outside code sees it only through toString.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

public class Subscription {

  @SerializedName(value = "status")
  private Status status;

  public Status getStatus() {
    return status;
  }

  @Override
  public String toString() {
    return "Subscription{" +
      "status=" + status +
      '}';
  }

  public static class Status {

    @SerializedName(value = "id")
    private int id;

    @Override
    public String toString() {
      return "Status{" +
        "id=" + id +
        '}';
    }
  }
}
