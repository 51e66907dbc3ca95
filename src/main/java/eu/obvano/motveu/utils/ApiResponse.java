package eu.obvano.motveu.utils;

/**
 * Stores data for a middleware request.
 */
public class ApiResponse<T> {
    public final int status;
    public final T data;
    public final Throwable error;

    public ApiResponse(int status, T data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    /**
     * Create an empty ApiResponse of type T.
     */
    public static <T> ApiResponse<T> empty() {
        return new ApiResponse<>(0, null, null);
    }

    /**
     * Create an ApiResponse of type T with a custom status, but without any data.
     */
    public static <T> ApiResponse<T> withStatus(int status) {
        return new ApiResponse<>(status, null, null);
    }

    /**
     * Create an ApiResponse of type T with a custom status and data. Useful for errors that return
     * data with a detailed error message.
     *
     * @param status The status number.
     * @param data The data.
     * @param <T> The data type.
     *
     * @return An ApiResponse.
     */
    public static <T> ApiResponse<T> withStatusAndData(int status, T data) {
        return new ApiResponse<>(status, data, null);
    }

    /**
     * Create an ApiResponse of type T for an error.
     */
    public static <T> ApiResponse<T> withError(Throwable error) {
        return new ApiResponse<>(0, null, error);
    }

    /**
     * Create a successful ApiResponse of type T.
     */
    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(1, data, null);
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "status=" + status +
                ", data=" + data +
                ", error=" + error +
                '}';
    }
}
