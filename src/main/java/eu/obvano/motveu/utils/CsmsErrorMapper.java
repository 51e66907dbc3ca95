/*
 * Turns a CSMS status code into the string resource id of the message to show.
 */
package eu.obvano.motveu.utils;

import br.umtelecom.play.R;

/**
 * Maps CSMS error codes to message resource id codes.
 */
public class CsmsErrorMapper {

    public static int toMessageResource(int status) {
        switch (status) {
            case 14000:
                return R.string.csms_exception_14000;
            case 14001:
                return R.string.csms_exception_14001;
            case 14003:
                return R.string.csms_exception_14003;
            case 14004:
                return R.string.csms_exception_14004;
            case 14005:
                return R.string.csms_exception_14005;
            // Any code without its own case falls back to the generic API error text, so some
            // resource id is always returned.
            default:
                return R.string.message_generic_api_error;
        }
    }
}
