/*
 * Turns a middleware status code into the string resource id of its message.
 */
package eu.obvano.motveu.utils;

import br.umtelecom.play.R;

public class MiddlewareErrorMapper {

    public static int toMessageResource(int status) {
        switch (status) {
            case 1001:
                return R.string.mw_exception_1001;
            case 1400:
                return R.string.mw_exception_1400;
            case 902:
                return R.string.mw_exception_902;
            case 903:
                return R.string.mw_exception_903;
            case 910:
                return R.string.mw_exception_910;
            case 911:
                return R.string.mw_exception_911;
            case 914:
                return R.string.mw_exception_914;
            case 1500:
                return R.string.mw_exception_1500;
            case 1502:
                return R.string.mw_exception_1502;
            // Every code not listed here gets the generic API error text, so the method always
            // returns a message resource id and never fails.
            default:
                return R.string.message_generic_api_error;
        }
    }


}
