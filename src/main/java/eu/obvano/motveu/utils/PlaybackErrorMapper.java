package eu.obvano.motveu.utils;

import android.content.Context;
import android.util.Pair;

import br.umtelecom.play.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

import eu.obvano.motveu.exceptions.ProxyException;

import java.io.IOException;

/**
 * This class handles playback errors and maps them to user-friendly messages using strings.xml
 * resources.
 */
public class PlaybackErrorMapper implements ErrorMessageProvider<ExoPlaybackException> {

    private Context context;

    public PlaybackErrorMapper(Context context) {
        this.context = context;
    }

    /**
     * Returns a Pair of values containing the error code (0 unless the error came from the
     * DRM proxy) and the user-friendly message for that error.
     */
    @Override
    public Pair<Integer, String> getErrorMessage(ExoPlaybackException error) {

        Integer originalError = 0;  /* Only set for DRM proxy errors. */
        String errorMessage;

        if (error.getCause() instanceof DrmSession.DrmSessionException) {

            /* Extract the DrmSessionException, ignoring the root ExoPlaybackException. */
            DrmSession.DrmSessionException drmException =
                    (DrmSession.DrmSessionException) error.getCause();

            /* If the DrmSessionException's root cause is a DRM proxy re-throw, we're dealing
             * with an API error; map its status code to a message. */
            if (drmException.getCause() instanceof ProxyException) {
                ProxyException proxyException =
                        (ProxyException) drmException.getCause();

                originalError = proxyException.getStatus();
                int resourceId = MiddlewareErrorMapper.toMessageResource(proxyException.getStatus());
                errorMessage = context.getString(resourceId);
            }

            /* This is not a DRM proxy error; show a generic error message saying we failed to
             * play encrypted content. */
            else {
                errorMessage = context.getString(R.string.message_content_encrypted);
            }
        }

        /* If the cause is an HTTP data source error with an input/output cause, this is
         * a connection error. Tell the user they're facing connectivity issues. */
        else if (error.getCause() instanceof HttpDataSource.HttpDataSourceException
                && ((HttpDataSource.HttpDataSourceException) error.getCause()).getCause()
                instanceof IOException) {

            errorMessage = context.getString(R.string.message_connection_error);
        }

        /* HTTP 403 and 404 responses get their own message. */
        else if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException
                && (((HttpDataSource.InvalidResponseCodeException) error.getCause()).responseCode == 403
                || ((HttpDataSource.InvalidResponseCodeException) error.getCause()).responseCode == 404)) {

            errorMessage = context.getString(R.string.mw_exception_902);
        }

        /* We don't know about this error; show a generic error message. */
        else {
            errorMessage = context.getString(R.string.message_generic_api_error);
        }

        /* Return the original error and resolved message. */
        return Pair.create(originalError, errorMessage);
    }
}
