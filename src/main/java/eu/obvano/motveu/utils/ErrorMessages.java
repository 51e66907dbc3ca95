package eu.obvano.motveu.utils;

import br.umtelecom.play.R;

import java.io.IOException;

/**
 * Class to provide standard error messages to the user
 *
 */
public class ErrorMessages {
    public static int getErrorMessageResId(Throwable throwable) {
        if (throwable instanceof IOException)
            return (R.string.message_connection_error);
        else
            return (R.string.message_generic_api_error);
    }
}
