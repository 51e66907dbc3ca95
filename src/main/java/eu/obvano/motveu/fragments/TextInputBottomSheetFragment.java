/*
 * Bottom sheet that offers a fixed list of text values for an EditText. newInstance stores the
 * option map and holds the EditText through a weak reference. setActions turns each option into a
 * selectable action, then adds a secondary action and a cancel action. Picking an option writes
 * its value into the field, cancel clears the field, and every selection closes the sheet.
 */
package eu.obvano.motveu.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import br.umtelecom.play.R;

import eu.obvano.motveu.utils.BottomSheetAction;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class TextInputBottomSheetFragment extends BaseBottomSheetFragment {

    public static final String TAG = TextInputBottomSheetFragment.class.getSimpleName();
    private Map<String, String> options;
    /**
     * Weak, so the sheet does not keep the field alive; if it has been collected, selections
     * change nothing.
     */
    private WeakReference<EditText> editTextRef;

    private void setEditText(String value) {
        EditText editText = editTextRef.get();
        if (editText != null) {
            editText.setText(value);
        }
    }

    public static TextInputBottomSheetFragment newInstance(Map<String, String> options, EditText editText) {
        final TextInputBottomSheetFragment textInputBottomSheetFragment = new TextInputBottomSheetFragment();
        textInputBottomSheetFragment.options = options;
        textInputBottomSheetFragment.editTextRef = new WeakReference<>(editText);
        return textInputBottomSheetFragment;
    }

    @Override
    public void onActionSelected(BottomSheetAction action) {
        super.onActionSelected(action);

        // Id 1 marks an option and id 2 marks cancel. Any other id only dismisses the sheet.
        switch (action.getId()) {
            case 1:
                // The action title holds the option's map value, so this writes that value into
                // the field.
                setEditText(action.getTitle());
                break;
            case 2:
                setEditText(null);
        }

        this.dismissAllowingStateLoss();
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void setActions(List<BottomSheetAction> actions) {
        super.setActions(actions);

        // Reads the map set by newInstance, so that must come first. For example, {"a":"Alpha",
        // "":"None"} yields Alpha (id 1), then the secondary action, then Cancel (id 2). The entry
        // with the empty key is skipped.
        for (Map.Entry<String, String> option : options.entrySet()) {
            if (TextUtils.isEmpty(option.getKey())) {
                continue;
            }
            final Intent intent = new Intent();
            intent.putExtra("optionKey", option.getKey());

            BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
            builder.id(1);
            builder.title(option.getValue());
            builder.intent(intent);
            actions.add(builder.build());
        }
        actions.add(BottomSheetAction.Builder.newSecondary().build());
        BottomSheetAction.Builder builder = BottomSheetAction.Builder.newPrimary();
        builder.id(2);
        builder.title(getString(R.string.label_cancel));
        actions.add(builder.build());
    }

    @Override
    protected boolean shouldLogScreen() {
        return false;
    }
}
