/*
 * Signs the user in with Facebook and then with Firebase, creates or updates their record under
 * "users", and opens MainActivity. onCreate applies the saved language and wires the login button,
 * and onResume checks the network and calls checkFacebook. When a valid Facebook token exists, the
 * steps run in this order: signInFirebase, checkIfNewUser, getData, then initFCM. The myId field
 * is set at the second step and read at the last, and the signingIn flag stops a second sign-in
 * from running at the same time. Each failure path opens ErrorActivity with the error's text.
 */
package com.abc.alessandro.castup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {
    /**
     * Intent extra key for MainActivity; getData sets it to true when no child for this uid
     * existed under "users" before the write.
     */
    public static final String EXTRA_FIRST_TIME = "com.abc.alessandro.castup.FIRST_TIME";

    /* -------------------------------- OVERRIDE -------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readAgain is false, so the defaults from the XML are written only if they were never
        // applied before; user-chosen values are kept.
        PreferenceManager.setDefaultValues(SignInActivity.this, R.xml.fragment_language, false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty stored language means "follow the device", so the device locale's language code
        // is used instead.
        String lang = sharedPref.getString("language", "");
        if (lang.equals("")) LocaleManager.setNewLocale(this, Locale.getDefault().getLanguage());
        else LocaleManager.setNewLocale(this, lang);

        setContentView(R.layout.activity_sign_in);

        imageView_sign_in = findViewById(R.id.imageView_sign_in);
        textView_sign_in = findViewById(R.id.textView_sign_in);
        textView_loading = findViewById(R.id.textView_loading);

        String textoOriginal = getString(R.string.sign_in_please);  // first paragraph shown at double size
        SpannableString textoSpanned = new SpannableString(textoOriginal);
        // Only the text up to the first blank line gets the 2x size. For "Welcome\n\nSign in to
        // play", only "Welcome" is enlarged.
        textoSpanned.setSpan(new RelativeSizeSpan(2f), 0, textoOriginal.indexOf("\n\n"), 0);
        textView_sign_in.setText(textoSpanned);

        loginButton = findViewById(R.id.button_login);
        // The login asks for three permissions, but getData only requests the id, name and picture
        // fields.
        loginButton.setReadPermissions(Arrays.asList("public_profile","email","user_friends"));
        callbackManager = CallbackManager.Factory.create();
        mAuth = FirebaseAuth.getInstance();
        // onSuccess does not use loginResult; it goes through checkFacebook, which reads the
        // now-current token again. onCancel leaves the login screen as it is.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                checkFacebook();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                Intent intent = new Intent(SignInActivity.this, ErrorActivity.class);
                // Formatting with "%s" stores the exception's toString(), and would store "null"
                // if no exception were given.
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", e));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is built on every resume but shown only when there is no connected network.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.dialog_no_internet)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // "Try again" calls onResume directly, so the whole check runs again, and
                        // the dialog appears again if the device is still offline.
                        onResume();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both conditions
        // are needed before the sign-in starts.
        if (networkInfo != null && networkInfo.isConnected()) {
            checkFacebook();
        }
        else  builder.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The sign-in listener is bound to this activity and dropped when it stops, so the next
        // resume signs in again.
        signingIn = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook LoginButton sends its result back through this activity; without this
        // forwarding, the callback registered in onCreate would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /*-------------------------------- VARIABLES -------------------------------------------------*/
    CallbackManager callbackManager;
    FirebaseAuth mAuth;
    ImageView imageView_sign_in;
    LoginButton loginButton;
    TextView textView_sign_in;
    TextView textView_loading;
    /**
     * The latest messaging token, set by initFCM and also written to the database.
     */
    String token;
    /**
     * Firebase uid of the signed-in user, set in signInFirebase and read later by initFCM.
     */
    String myId;
    /**
     * True from the moment signInFirebase starts until onStop resets it.
     */
    boolean signingIn;


    /*-------------------------------- FUNCTIONS -------------------------------------------------*/
    void checkFacebook() {
        // A token counts as logged in only when it is non-null and unexpired. If it is missing or
        // expired, any Firebase session is ended too, so a Firebase session never stays without a
        // matching Facebook login, and the login views return.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            imageView_sign_in.setVisibility(View.GONE);
            textView_sign_in.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            textView_loading.setVisibility(View.VISIBLE);
            signInFirebase();
        } else {
            if(mAuth!=null) mAuth.signOut();
            imageView_sign_in.setVisibility(View.VISIBLE);
            textView_sign_in.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            findViewById(R.id.loading).setVisibility(View.GONE);
            textView_loading.setVisibility(View.GONE);
        }
    }

    void signInFirebase() {
        // Precondition: a current access token exists; checkFacebook only calls this after
        // checking that it is non-null and unexpired. The login callback and the onResume that
        // follows it both get here, and only the first one signs in.
        if (signingIn) return;
        signingIn = true;
        // The Facebook token string is exchanged for a Firebase credential; the token is read
        // again here rather than passed in by the caller.
        AuthCredential credential = FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            // This uid is both the key checked in checkIfNewUser and the path
                            // prefix of every field written in getData.
                            myId = user.getUid();
                            checkIfNewUser(myId);
                        } else {
                            Intent intent = new Intent(SignInActivity.this, ErrorActivity.class);
                            intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", task.getException()));
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    void checkIfNewUser(final String myId) {
        // The whole "users" node is read once, and the user counts as new when it has no child
        // with this uid. For example, if uid "abc" is missing, getData runs with isNewUser true.
        final DatabaseReference mDbUsers = FirebaseDatabase.getInstance().getReference("users");
        mDbUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mDbUsers.removeEventListener(this);
                if (dataSnapshot.child(myId).exists()) getData(myId, false);
                else getData(myId, true);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Unlike the other failure paths, this one does not finish the activity, so
                // SignInActivity stays beneath the error screen.
                Intent intent = new Intent(SignInActivity.this, ErrorActivity.class);
                intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", databaseError));
                startActivity(intent);
            }
        });
    }

    void getData(final String myId, final boolean isNewUser) {
        // The Graph "me" request uses the current token, and the fields come from the parameters
        // set below. In the callback, a missing or malformed response ends in the catch block.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    String id = object.getString("id");
                    String nameFull = object.getString("name");
                    String name = getUsername(nameFull);
                    // The picture URL sits at picture.data.url, and the requested size is 120x120.
                    String image = object.getJSONObject("picture").getJSONObject("data").getString("url");
                    String version;
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo (getPackageName(), 0);
                        version = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    // If the app's own package cannot be found, the literal "error" is stored as
                    // the version.
                    version = "error";
                    e.printStackTrace();
                    }
                    // The keys are "uid/field" paths, so updateChildren sets only these five
                    // children, and other children of the user, such as the token written by
                    // initFCM, stay as they are.
                    Map<String, Object> map = new HashMap<>();
                    map.put(myId + "/" + "id", id);
                    map.put(myId + "/" + "image", image);
                    map.put(myId + "/" + "nameFull", nameFull);
                    map.put(myId + "/" + "name", name);
                    map.put(myId + "/" + "version", version);

                    // No completion listener is attached, so navigation goes ahead without waiting
                    // for the write to finish.
                    FirebaseDatabase.getInstance().getReference("users").updateChildren(map);

                    Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                    intent.putExtra(EXTRA_FIRST_TIME, isNewUser);
                    // With CLEAR_TOP, an existing MainActivity in the task is brought forward and
                    // the activities above it are cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    // This runs after finish(); its listener is not tied to the activity, so the
                    // token is still written once it arrives.
                    initFCM();
                } catch (JSONException | NullPointerException e) {
                    // A failed request gives no object. Only the Firebase session is ended; the
                    // Facebook token stays, so the next onResume attempts the whole sign-in again.
                    if(mAuth!=null) mAuth.signOut();
                    Intent intent = new Intent(SignInActivity.this, ErrorActivity.class);
                    intent.putExtra(ErrorActivity.EXTRA_ERROR, String.format("%s", e));
                    startActivity(intent);
                    finish();
                }
            }
        });
        // The fields must be set before executeAsync, or the response would lack the name and
        // picture fields read above.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.width(120).height(120)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The first word is kept and each later word becomes its initial and a dot: "Ada Byron King"
     * becomes "Ada B. K.", and a single word is returned unchanged.
     */
    private static String getUsername(String username) {
        String[] split=username.split(" ");
        String result= split[0];
        for(int i=1; i<split.length; i++) result=result+" "+split[i].substring(0, 1)+".";
        return result;
    }

    private void initFCM() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        token = instanceIdResult.getToken();
                        // The token is stored at users/<myId>/token, next to the profile fields
                        // written by getData.
                        FirebaseDatabase.getInstance().getReference().child("users").child(myId).child("token").setValue(token);
                    }
                });
    }
}
