package com.peltadex.groundy.a;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Builder for an arguments {@link Bundle}.
 */
public class a {
    private final Bundle a;

    public a() {
        a = new Bundle();
    }

    /**
     * @return The arguments bundle
     */
    public Bundle a() {
        return a;
    }

    /**
     * @param name  name of the value to put
     * @param value {@link java.io.Serializable} object to put into {@link #a()}
     * @return this instance for fluency
     */
    public a a(String name, Serializable value) {
        a.putSerializable(name, value);
        return this;
    }
}
