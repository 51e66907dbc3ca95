package eu.obvano.motveu.viewmodel;

import androidx.lifecycle.ViewModel;

public class SearchQueryViewModel extends ViewModel {

    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
