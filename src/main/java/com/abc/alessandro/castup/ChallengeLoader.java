package com.abc.alessandro.castup;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

public class ChallengeLoader extends AsyncTaskLoader<String> {

    private String queryString;
    private String language;
    private int id;
    private boolean requested;

    public ChallengeLoader(@NonNull Context context, String queryString, int id) {
        super(context);
        this.queryString = queryString;
        language = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("language","");
        this.id = id;
    }

    @Override
    protected void onStartLoading() {
        // Only the first start loads. On a return to the screen the answer already given stays
        // and a load still running goes on, so no query is answered twice.
        if (!requested) {
            requested = true;
            forceLoad();
        }
    }

    @Nullable
    @Override
    public String loadInBackground() {

        return NetworkUtils.getData(queryString, language, id);
    }
}
