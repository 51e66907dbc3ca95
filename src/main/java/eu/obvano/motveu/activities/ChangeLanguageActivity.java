/*
 * Lists the languages a user can choose and restarts the app in the chosen one. The current choice
 * comes from the code stored by LocaleManager, or the system language when nothing is stored. The
 * presenter uses that choice to show the list. Picking an entry stores the new code and restarts
 * the process into MainActivity, so every screen reloads with the new locale.
 */
package eu.obvano.motveu.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.processphoenix.ProcessPhoenix;

import eu.obvano.motveu.adapter.PresenterAdapter;
import eu.obvano.motveu.model.Language;
import eu.obvano.motveu.presenters.LanguagePresenter;
import eu.obvano.motveu.utils.LocaleManager;
import eu.obvano.motveu.utils.ResultCallback;
import eu.obvano.motveu.utils.ListPaddingDecoration;

import java.util.Arrays;
import java.util.List;

public class ChangeLanguageActivity extends BaseActivity {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    /**
     * A null stored code means the user never chose a language, so the system entry counts as
     * selected.
     */
    private Language currentLanguage() {
        String code = LocaleManager.getInstance().readStoredLanguage();
        return code == null ? Language.systemLanguage() : Language.withCode(code);
    }

    private List<Language> supportedLanguages() {
        // The system entry must stay at index 0: the item decoration below adds spacing only to
        // position 0. The seven fixed codes follow it in this order.
        return Arrays.asList(Language.systemLanguage(),
                Language.withCode("cs"), Language.withCode("en"),
                Language.withCode("es"), Language.withCode("fr"),
                Language.withCode("mn"), Language.withCode("pt"),
                Language.withCode("vi"));
    }

    private void setupRecyclerView() {
        LanguagePresenter presenter = new LanguagePresenter(currentLanguage());
        PresenterAdapter adapter = new PresenterAdapter<>(presenter);
        // The cast is needed because the adapter is a raw type. Each tap passes the chosen
        // Language to changeLanguage.
        adapter.setCallback((ResultCallback<Language>) this::changeLanguage);
        adapter.setItems(supportedLanguages());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Decorations apply in order: top padding first, then the extra gap under the first entry,
        // then bottom padding.
        recyclerView.addItemDecoration(ListPaddingDecoration.forTopPadding(this));
        // Extra space below the first (system language) entry
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.bottom += getResources()
                            .getDimensionPixelSize(R.dimen.list_bottom_padding);
                }
            }
        });
        recyclerView.addItemDecoration(ListPaddingDecoration.forBottomPadding(this));
    }

    private void changeLanguage(Language language) {
        LocaleManager.getInstance().wrapWithLanguage(this, language.getCode());
        // The process restarts even if the chosen language is already the current one.
        ProcessPhoenix.triggerRebirth(this, new Intent(this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        ButterKnife.bind(this);
        setupRecyclerView();
    }

    @Override
    protected String getScreenName() {
        return "Language Change";
    }
}
