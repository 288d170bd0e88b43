package com.lorradex.api;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * Lets a plain Function (as the coded bridge receives it) serve as a ResultCallback: each result
 * is handed to the function's apply.
 */
public class FunctionCallbackAdapter implements BridgeApi.ResultCallback {
    private final Function<Object, ?> function;

    @SuppressWarnings("unchecked")
    public FunctionCallbackAdapter(Function function) {
        this.function = function;
    }

    @Override
    public void onResult(JSONObject data) {
        function.apply(data);
    }
}
