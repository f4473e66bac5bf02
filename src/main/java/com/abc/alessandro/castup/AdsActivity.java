/*
 * Lets the signed-in user watch a rewarded video ad to earn coins kept in Firebase Realtime
 * Database at users/<uid>/coins. Each resume checks connectivity, then reads the coin count once,
 * and only after that read succeeds starts loading an ad with a spinner shown. The button shows
 * the ad once it has loaded, and the reward amount is added to the count read earlier and written
 * back. A failed database read or ad load opens ErrorActivity with a detail string.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AdsActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Ad unit ID passed to loadAd for the rewarded video.
     */
    private static final String MY_AD_ID = "ca-app-pub-0000000000000000/0000000000"; //video ads ID
    /**
     * Application ID given to MobileAds.initialize before the ad instance is taken.
     */
    private static final String MY_APP_ID = "ca-app-pub-0000000000000000~0000000000"; //app ID

    /**
     * One instance per activity, created in onCreate with this activity as listener and released
     * in onDestroy.
     */
    private RewardedVideoAd mRewardedVideoAd;
    Button button_ads;
    /**
     * Points at users/<uid>; set in readCoins before any ad loads, which onRewarded relies on when
     * it writes the coins child.
     */
    DatabaseReference mDbUser;
    /**
     * Coin count from the last read, the base to which a reward is added.
     */
    int coins;
    String myId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        MobileAds.initialize(this, MY_APP_ID);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        button_ads = findViewById(R.id.button_ads);
        button_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before an ad has loaded do nothing.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        });

        // Requires a signed-in user; a null current user would throw here.
        myId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Runs on every return to the foreground, so the coins are read again and a new ad is
     * requested each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //check connection
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_no_internet)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // "Try again" repeats the connectivity check and, if connected, the coin
                        // read.
                        onResume();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        ConnectivityManager cm = (ConnectivityManager)  getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if(isConnected) {
            readCoins();
        } else {
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rewarded video keeps this activity as its listener until it is destroyed.
        mRewardedVideoAd.destroy(this);
    }

    /**
     * A single-value read rather than a lasting listener, so the count is fetched once per call;
     * success chains into the ad load, so no ad loads before coins is known.
     */
    void readCoins() {
        mDbUser = FirebaseDatabase.getInstance().getReference("users/"+myId);
        mDbUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                coins = dataSnapshot.child("coins").getValue(Integer.class);
                loadRewardedVideoAd();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intent errorIntent = new Intent(AdsActivity.this, ErrorActivity.class);
                // The detail is the error's string form via %s.
                errorIntent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(errorIntent);
            }
        });
    }

    private void loadRewardedVideoAd() {

        // The spinner stays until onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad hides
        // it.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        mRewardedVideoAd.loadAd(MY_AD_ID, new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {

        findViewById(R.id.loading).setVisibility(View.GONE);

        Log.d("123","onRewardedVideoAdLoaded");
        Log.d("123","Loaded with: " + mRewardedVideoAd.getMediationAdapterClassName());
        // The button is usable only from a completed load until the ad opens.
        button_ads.setEnabled(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {

        Log.d("123","onRewardedVideoAdOpened");

        // Disabled while the ad is shown, so it cannot be shown again before the next load enables
        // it.
        button_ads.setEnabled(false);
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("123","onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("123","onRewardedVideoAdClosed");

    }

    @Override
    public void onRewarded(final RewardItem rewardItem) {
        Log.d("123","onRewarded");
        Log.d("123",String.format("You received %d %s", rewardItem.getAmount(), rewardItem.getType()));

        // Writes the read count plus the reward, e.g. 10 coins and a reward of 5 store 15.
        mDbUser.child("coins").setValue(coins+rewardItem.getAmount());

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("123","onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

        findViewById(R.id.loading).setVisibility(View.GONE);

        Log.d("123", String.format("onRewardedVideoAdFailedToLoad: %s", errorCode));

        String rewardedVideoAdFailedToLoad = String.format("Rewarded Video Failed To Load: %s", errorCode);
        // Shows "Rewarded Video Failed To Load: <code>" on the error screen.
        Intent errorIntent = new Intent(this, ErrorActivity.class);
        errorIntent.putExtra(ErrorActivity.EXTRA_ERROR, rewardedVideoAdFailedToLoad);
        startActivity(errorIntent);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("123","onRewardedVideoCompleted");
    }
}
