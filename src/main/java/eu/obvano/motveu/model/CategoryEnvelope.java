/*
 * Pairs one Category with its RecommendationRow list as Gson reads them from the category and rows
 * keys; setRecommendationRows lets the row list be replaced after parsing.
 */
package eu.obvano.motveu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryEnvelope {

    @SerializedName("category")
    private Category category;

    @SerializedName("rows")
    private List<RecommendationRow> recommendationRows;

    public Category getCategory() {
        return category;
    }

    public List<RecommendationRow> getRecommendationRows() {
        return recommendationRows;
    }

    public void setRecommendationRows(List<RecommendationRow> recommendationRows) {
        this.recommendationRows = recommendationRows;
    }

    @Override
    public String toString() {
        return "CategoryEnvelope{" +
                "category=" + category +
                ", recommendationRows=" + recommendationRows +
                '}';
    }
}
