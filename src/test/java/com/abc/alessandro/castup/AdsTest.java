/*
 * Tests the screen that Home's get-coins button opens. With a network, the ad button is enabled
 * once loading ends, and clicking it adds RewardedVideoAd.REWARD_AMOUNT to the coins stored under
 * users/<uid>. Without a network, a no-internet dialog shows, clicks earn nothing, and the
 * dialog's positive button loads the ad once the network is back. Both tests sign in through
 * AppTestBase and reach the screen with openAds. They read the database with db after idle has run
 * pending main-thread work.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestBase {

    @Test
    public void watchingTheAdAddsTheRewardToMyCoins() throws Exception {
        MainActivity home = signIn();
        // Seeds 7 coins so the check proves the reward is added to an existing balance: the
        // expected total is 7 plus REWARD_AMOUNT.
        FirebaseDatabase.getInstance().getReference("users/" + myId()).child("coins").setValue(7);
        AdsActivity ads = openAds(home);
        assertEquals(View.GONE, ads.findViewById(R.id.loading).getVisibility());
        assertTrue(ads.button_ads.isEnabled());

        ads.button_ads.performClick();
        idle();
        // After the reward is paid, the button is disabled again.
        assertFalse(ads.button_ads.isEnabled());
        assertEquals(7 + RewardedVideoAd.REWARD_AMOUNT, (int) db("users/" + myId() + "/coins").getValue(Integer.class));
    }

    @Test
    public void adsWithoutNetworkShowTheDialogAndLoadOnTryAgain() throws Exception {
        MainActivity home = signIn();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the current network info so it can be restored later; setting null makes
        // getActiveNetworkInfo report no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdsActivity ads = openAds(home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ads.getString(R.string.dialog_no_internet), shadowOf(dialog).getMessage().toString());
        // A click while offline leaves the button disabled and the coins at 0.
        ads.button_ads.performClick();
        idle();
        assertFalse(ads.button_ads.isEnabled());
        assertEquals(0, (int) db("users/" + myId() + "/coins").getValue(Integer.class));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before the positive button is clicked, so the retry it triggers
        // can load the ad and enable the button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ads.button_ads.isEnabled());
    }

    private static AdsActivity openAds(MainActivity home) {
        ArrayList<View> button = new ArrayList<>();
        // Finds the Home view showing the get_coins text and clicks the first match; get(0) throws
        // if no view shows that text, and next then checks that AdsActivity is the activity
        // started.
        home.getWindow().getDecorView().findViewsWithText(button, home.getString(R.string.get_coins), View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        return next(AdsActivity.class);
    }
}
