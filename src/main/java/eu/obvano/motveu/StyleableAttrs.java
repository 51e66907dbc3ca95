package eu.obvano.motveu;

import br.umtelecom.play.R;

/**
 * Attribute sets read with obtainStyledAttributes by the app's own views.
 */
public final class StyleableAttrs {

    /** Index 0: background colour of the circle; index 1: colour of the progress arc. */
    public static final int[] CircleProgressView = {
            R.attr.circleBackgroundColor, R.attr.circleProgressColor
    };

    private StyleableAttrs() {
    }
}
