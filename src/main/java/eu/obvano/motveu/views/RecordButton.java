/*
 * A MaterialButton whose icon and label follow its current State, taken from two maps that the
 * constructor fills. setState stores the state and applies both lookups, and it clears the icon or
 * the text when that state has no entry. The button starts in ADD.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;

import br.umtelecom.play.R;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

public class RecordButton extends MaterialButton {

    private final Map<State, Integer> iconMap = new HashMap<>();
    private final Map<State, Integer> labelMap;
    private State state;

    public RecordButton(Context context, AttributeSet attrs) {
        // Falls back to the theme's materialButtonStyle as the default style attribute.
        this(context, attrs, R.attr.materialButtonStyle);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        iconMap.put(State.ADD, R.drawable.ic_record);
        iconMap.put(State.REMOVE, R.drawable.ic_trash);

        labelMap = new HashMap<>();
        labelMap.put(State.ADD, R.string.label_button_rec);
        labelMap.put(State.REMOVE, R.string.label_button_del);
        labelMap.put(State.ADDING, R.string.label_adding);
        labelMap.put(State.REMOVING, R.string.label_removing);

        // This call must follow the map setup, because setState reads both maps.
        setState(State.ADD);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;

        Integer icon = iconMap.get(state);
        if (icon != null) {
            setIconResource(icon);
        } else {
            // ADDING, REMOVING and NON_RECORDABLE have no icon entry, so they land here.
            setIcon(null);
        }

        Integer label = labelMap.get(state);
        if (label != null) {
            // intValue selects the resource-id overload of setText. NON_RECORDABLE has no label,
            // so it takes the null branch and the button shows no text.
            setText(label.intValue());
        } else {
            setText(null);
        }
    }

    public enum State {
        ADD,
        REMOVE,
        ADDING,
        REMOVING,
        NON_RECORDABLE
    }
}
