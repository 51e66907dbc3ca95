/*
 * Holds one int section id, set in the constructor and never changed.
 */
package eu.obvano.motveu.model;

public class RecommendationSection {
    private int id;

    public RecommendationSection(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
