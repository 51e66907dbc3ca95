/*
 * Derives remaining capacity and a used fraction from a used count and a total.
 */
package eu.obvano.motveu.model;

public class RecordingsReport {

private final int remaining;

private final int total;

private final float progress;

/**
 * For used 30 and total 120: remaining 90, progress 0.25. A total of 0 gives NaN or Infinity,
 * because the division is done in double.
 */
public RecordingsReport(int used, int total) {
  this.total = total;
  remaining = total - used;
  progress = (float) ((double) used / (double) total);
}

public float getProgress() {
  return progress;
}

public int getRemaining() {
  return remaining;
}

public int getTotal() {
  return total;
}

@Override
public String toString() {
  return "RecordingsReport{" +
          "remaining=" + remaining +
          ", total=" + total +
          ", progress=" + progress +
          '}';
}
}
