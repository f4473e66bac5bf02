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

    public ChallengeLoader(@NonNull Context context, String queryString, int id) {
        super(context);
        this.queryString = queryString;
        language = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("language","");
        this.id = id;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public String loadInBackground() {

        return NetworkUtils.getData(queryString, language, id);
    }
}
