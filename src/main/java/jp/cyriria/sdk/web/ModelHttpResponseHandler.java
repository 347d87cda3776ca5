package jp.cyriria.sdk.web;

import jp.cyriria.sdk.models.SYError;

/**
 * Receives the outcome of a request whose reply is parsed into one model.
 */
public abstract class ModelHttpResponseHandler<T> {

    /**
     * Called with the parsed model.
     */
    public abstract void onSuccess(T model);

    /**
     * Called when the request fails or its reply cannot be parsed.
     */
    public abstract void onFailure(SYError error);
}
