/*
 * Button that shows one of four states. Each state maps to a string, and the two settled states
 * also map to an icon. setState looks the state up in both maps and clears the icon or text when a
 * mapping is missing, so the in-progress states show text only. The button starts in ADD.
 */
package eu.obvano.motveu.views;

import android.content.Context;
import android.util.AttributeSet;

import br.umtelecom.play.R;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

public class MyListButton extends MaterialButton {

    public enum ButtonState {
        ADD,
        REMOVE,
        ADDING,
        REMOVING,
    }

    private final Map<ButtonState, Integer> iconResources = new HashMap<>();
    private final Map<ButtonState, Integer> textResources;

    private ButtonState state;

    public MyListButton(Context context, AttributeSet attrs) {
        // Passing materialButtonStyle keeps the theme's MaterialButton look when the button is
        // inflated from XML.
        this(context, attrs, R.attr.materialButtonStyle);
    }

    public MyListButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        iconResources.put(ButtonState.ADD, R.drawable.ic_add);
        iconResources.put(ButtonState.REMOVE, R.drawable.ic_remove);

        textResources = new HashMap<>();
        textResources.put(ButtonState.ADD, R.string.label_add_to_my_list);
        textResources.put(ButtonState.REMOVE, R.string.label_remove_from_my_list);
        textResources.put(ButtonState.ADDING, R.string.label_adding);
        textResources.put(ButtonState.REMOVING, R.string.label_removing);

        setState(ButtonState.ADD);
    }

    public ButtonState getState() {
        return state;
    }

    public void setState(ButtonState state) {
        this.state = state;

        // ADDING and REMOVING have no icon entry, so they reach the else and drop the icon. A null
        // state clears both icon and text, since HashMap.get(null) just returns null.
        Integer iconResId = iconResources.get(state);
        if (iconResId != null) {
            setIconResource(iconResId);
        } else {
            setIcon(null);
        }

        Integer textResId = textResources.get(state);
        if (textResId != null) {
            setText(textResId);
        } else {
            setText(null);
        }
    }

}
