package com.tellalin.fe.retrofit.response.model;

import com.google.gson.annotations.Expose;

public class VersionDetail {

    /**
     * False when the app version sent is outdated.
     */
    @Expose
    public boolean status;

    public boolean getStatus() {
        return status;
    }
}
