package io.dorradex.artalk;

/**
 * Each callback fires at most once per request; a failure reported synchronously means no later
 * callback follows.
 */
public interface ResultCallback<T> {
    /**
     * Call when module level operation succeeded
     *
     * @param t Operation result of data
     */
    void onSuccess(T t);

    /**
     * Call when module level operation failed
     *
     * @param errCode Error code
     */
    void onFailure(int errCode);
}
