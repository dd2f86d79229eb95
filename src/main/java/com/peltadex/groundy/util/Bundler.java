package com.peltadex.groundy.util;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Builder for an arguments {@link Bundle}.
 */
public class Bundler {
    private final Bundle bundle;

    public Bundler() {
        bundle = new Bundle();
    }

    /**
     * @return The arguments bundle
     */
    public Bundle build() {
        return bundle;
    }

    /**
     * @param name  name of the value to put
     * @param value {@link java.io.Serializable} object to put into {@link #build()}
     * @return this instance for fluency
     */
    public Bundler add(String name, Serializable value) {
        bundle.putSerializable(name, value);
        return this;
    }
}
