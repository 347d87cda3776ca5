package jp.cyriria.sdk.web;

import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;

/**
 * Receives the outcome of a request whose reply is parsed into a list of models.
 */
public abstract class ListHttpResponseHandler<T> {

    /**
     * Called with the parsed list.
     */
    public abstract void onSuccess(ModelList<T> list);

    /**
     * Called when the request fails or its reply cannot be parsed.
     */
    public abstract void onFailure(SYError error);
}
