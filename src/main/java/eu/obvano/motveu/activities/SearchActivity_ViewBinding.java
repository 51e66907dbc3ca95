/*
 * Assigns the search field, the empty-results text and the list to the activity's fields by view
 * id, using ButterKnife's required lookup. That lookup fails if a view is missing or has another
 * type. unbind leaves the fields as they are.
 */
package eu.obvano.motveu.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

public class SearchActivity_ViewBinding implements Unbinder {
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_search, "field 'searchEditText'", TextInputEditText.class);
        target.noResults = Utils.findRequiredViewAsType(source, R.id.text_view_no_results, "field 'noResults'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
