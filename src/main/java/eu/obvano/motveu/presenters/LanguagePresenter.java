/*
 * Builds and fills the rows of a language list, one Language per row. createViewHolder inflates
 * the row layout into a LanguageHolder. bindViewHolder then sets a title, an optional subtitle and
 * a check mark that shows only on the row equal to the language given to the constructor. Language
 * names come from java.util.Locale, so they follow its translations.
 */
package eu.obvano.motveu.presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.model.Language;
import eu.obvano.motveu.utils.ClickableViewHolder;

import java.util.Locale;

public class LanguagePresenter implements ItemPresenter<Language> {

    /**
     * Each bound item is compared to this with equals, so the Language type's equals decides which
     * row is checked.
     */
    private final Language selectedLanguage;

    public LanguagePresenter(Language selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    /**
     * Returns the language's name in the device's default locale with the first letter
     * upper-cased; for example, "fr" gives "French" on an English device.
     */
    private static String getDisplayLanguageName(String isoCode) {
        String displayLanguage = new Locale(isoCode).getDisplayLanguage();
        // Names shorter than two characters skip capitalisation, so an empty name stays empty
        // instead of reaching substring.
        if (displayLanguage.length() > 1) {
            displayLanguage = displayLanguage.substring(0, 1).toUpperCase() + displayLanguage.substring(1);
        }
        return displayLanguage;
    }

    /**
     * Same as above, but names the language in itself; for example, "fr" gives "français", which
     * is capitalised to "Français".
     */
    private static String getNativeLanguageName(String isoCode) {
        String nativeLanguage = new Locale(isoCode).getDisplayLanguage(new Locale(isoCode));
        if (nativeLanguage.length() > 1) {
            nativeLanguage = nativeLanguage.substring(0, 1).toUpperCase() + nativeLanguage.substring(1);
        }
        return nativeLanguage;
    }

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new LanguageHolder(view);
    }

    @Override
    public void bindViewHolder(ClickableViewHolder viewHolder, Language item) {
        if (viewHolder instanceof LanguageHolder) {
            LanguageHolder holder = (LanguageHolder) viewHolder;
            // Type 1 stands for the system language
            holder.title.setText(item.getType() == 1
                    ? holder.title.getContext().getString(R.string.label_system_language)
                    : getNativeLanguageName(item.getCode()));
            // A system-language row gets a null subtitle, which the TextView shows as empty text.
            holder.subtitle.setText(item.getType() == 1 ? null
                    : getDisplayLanguageName(item.getCode()));
            // Hides the subtitle whenever its text ended up empty, so the system row shows only
            // its title.
            holder.subtitle.setVisibility(holder.subtitle.length() > 0 ? View.VISIBLE : View.GONE);
            holder.checkMark.setVisibility(item.equals(selectedLanguage) ? View.VISIBLE : View.GONE);
        } else {
            // A holder made by another presenter is rejected rather than bound with the wrong
            // fields.
            throw new IllegalArgumentException("Unknown view holder: " + viewHolder);
        }
    }

    static class LanguageHolder extends ClickableViewHolder {
        @BindView(R.id.text_view_title)
        TextView title;
        @BindView(R.id.text_view_subtitle)
        TextView subtitle;
        @BindView(R.id.image_view_decoration)
        ImageView checkMark;

        LanguageHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
