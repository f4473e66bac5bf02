/*
 * Shows a list of users as rows, each with a rounded avatar, a name, one statistic chosen by the
 * sort mode, and a challenge status taken from the challenges list at the same position. The
 * signed-in user's own row gets its own layout, and clicking it does nothing. All row clicks share
 * one Intent held by the adapter. Each new holder recreates that Intent, aimed at
 * ChallengeActivity or StepByStepActivity depending on the player from the hosting Activity's
 * intent, and a click adds the chosen user and any open challenge before starting it. A missing
 * challenge is detected through the NullPointerException it raises, which leads to the start-new
 * status and the coin check.
 */
package com.abc.alessandro.castup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.viewHolder> {

    private Context context;
    private ArrayList<User> users;
    private ArrayList<Challenge> challenges;
    /**
     * Shared by every holder and replaced in each viewHolder constructor, so clicks and the
     * confirm dialog act on the most recently created Intent, and extras put at click time
     * overwrite earlier ones under the same key.
     */
    private Intent intent;
    private String sortMode;
    /**
     * The player passed to the hosting Activity; it decides both the target activity and whether
     * the confirm or the coins dialog appears.
     */
    private User P1;
    private String myId;

    /**
     * context must be an Activity, since P1 is read from its intent and clicks later finish it; a
     * signed-in Firebase user is needed for myId. challenges is read at the same indexes as users,
     * so it must be at least as long.
     */
    public FriendsAdapter(Context context, ArrayList<User> users,
                          ArrayList<Challenge> challenges, String sortMode) {
        this.context = context;
        this.users = users;
        this.challenges = challenges;
        this.sortMode = sortMode;
        myId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        P1 = (User) ((Activity) context).getIntent().getSerializableExtra(context.getString(R.string.EXTRA_P1));
    }

    /**
     * Type 1 marks the signed-in user's own row and 0 every other row; onCreateViewHolder picks
     * the layout from this value.
     */
    @Override
    public int getItemViewType(int position) {
        if (users.get(position).firebaseId.equals(myId)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_friends, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_friends_p1, parent, false);
        }
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {

        // The avatar shows ic_person until the image loads, and it is drawn through
        // RoundedCornersTransform.
        Picasso.with(holder.imageView_user.getContext())
                .load(users.get(position).image)
                .placeholder(R.drawable.ic_person)
                .transform(new RoundedCornersTransform())
                .into(holder.imageView_user);
        holder.textView_name.setText(users.get(position).name);

        // Only score, matches, avgDegrees and avgTime set the value text; any other mode leaves
        // whatever a recycled view showed before.
        switch (sortMode) {

            case "score":
                // The number is enlarged by a span from 0 to the first space: a score of 120 gives
                // "120 " followed by the unit, and characters 0 to 3 are drawn at 1.33 times size.
                String score = String.format("%s %s", users.get(position).score, context.getString(R.string.param_score_unit));
                SpannableString spannableScore = new SpannableString(score);
                spannableScore.setSpan(new RelativeSizeSpan(1.33f), 0, score.indexOf(" "), 0);
                holder.textView_value.setText(spannableScore);
                break;

            case "matches":
                // Same pattern as score: the match count before the first space is drawn at 1.33
                // times size.
                String matches = String.format("%s %s", users.get(position).matches, context.getString(R.string.matches));
                SpannableString spannableMatches = new SpannableString(matches);
                spannableMatches.setSpan(new RelativeSizeSpan(1.33f), 0, matches.indexOf(" "), 0);
                holder.textView_value.setText(spannableMatches);
                break;

            case "avgDegrees":
                // The average gets two decimals in the default locale, so 12.5 becomes "12.50",
                // and characters 0 to 5 are drawn at 1.5 times size.
                String avgDegrees = String.format("%.2f %s", users.get(position).avgDegrees, context.getString(R.string.sort_degrees_un));
                SpannableString spannableAvgDegree = new SpannableString(avgDegrees);
                spannableAvgDegree.setSpan(new RelativeSizeSpan(1.5f), 0, avgDegrees.indexOf(" "), 0);
                holder.textView_value.setText(spannableAvgDegree);
                break;

            case "avgTime":
                // TimeInterval builds the spanned text itself from the average time, truncated to
                // an int.
                SpannableString stringTime = TimeInterval.format(context, (int) users.get(position).avgTime, 1.33f);
                holder.textView_value.setText(stringTime);
                break;
        }

        //status
        try {
            // A null challenge at this position makes isFinished throw, and so does a null
            // progress list below; the catch turns either case into the start-new status.
            if (challenges.get(position).isFinished) {
                // A finished challenge is shown as waiting for the friend.
                holder.imageView_status.setImageResource(R.drawable.ic_status_waiting);
                holder.textView_status.setText(context.getString(R.string.status_waiting_friend));
            } else {
                // An unfinished challenge with no progress entries is shown as new in the inbox,
                // and one with progress as incomplete.
                if (challenges.get(position).progress.size() == 0) {
                    holder.imageView_status.setImageResource(R.drawable.ic_status_inbox_new);
                    holder.textView_status.setText(context.getString(R.string.status_inbox_new));
                } else {
                    holder.imageView_status.setImageResource(R.drawable.ic_status_incomplete);
                    holder.textView_status.setText(context.getString(R.string.status_incomplete));
                }
            }
        } catch (NullPointerException e) {
            // Only other users' rows get the start-new status; on the own row the status views are
            // left as they were.
            if (!users.get(position).firebaseId.equals(myId)) {
                holder.imageView_status.setImageResource(R.drawable.ic_status_start_new);
                holder.textView_status.setText(context.getString(R.string.status_startNew_friend));
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    class viewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView_user;
        public final TextView textView_name;
        public final TextView textView_value;
        public final ImageView imageView_status;
        public final TextView textView_status;

        public viewHolder(View view) {
            super(view);

            imageView_user = view.findViewById(R.id.imageView_user);
            textView_name = view.findViewById(R.id.textView_name);
            textView_value = view.findViewById(R.id.textView_value);
            imageView_status = view.findViewById(R.id.imageView_status);
            textView_status = view.findViewById(R.id.textView_status);

            // A player with at least one match goes to ChallengeActivity, and one with none goes
            // to StepByStepActivity.
            if (P1.matches > 0) {
                intent = new Intent(context, ChallengeActivity.class);
            } else {
                intent = new Intent(context, StepByStepActivity.class);
            }
            intent.putExtra(context.getString(R.string.EXTRA_P1), P1);

            // Shown only when there is no challenge with this user and P1 has more than two coins;
            // OK starts the shared intent and finishes the current Activity.
            final AlertDialog.Builder confirmChallengeDialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_confirm_challenge_friend)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            // Shown when P1 has two coins or fewer; OK opens AdsActivity instead and finishes the
            // current Activity.
            final AlertDialog.Builder notEnoughCoinsDialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_not_enough_coins)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, AdsActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the user matches the row shown
                    // now rather than the one bound when the holder was created.
                    if (!users.get(getLayoutPosition()).firebaseId.equals(myId)) {
                        intent.putExtra(context.getString(R.string.EXTRA_P2), users.get(getLayoutPosition()));
                        try {
                            Challenge challenge = challenges.get(getLayoutPosition());
                            // A finished challenge makes the click do nothing; an open one is
                            // attached and the activity is started straight away, without a
                            // dialog.
                            if (!challenge.isFinished) {
                                intent.putExtra(context.getString(R.string.EXTRA_CHALLENGE), challenges.get(getLayoutPosition()));
                                v.getContext().startActivity(intent);
                                ((Activity) context).finish();
                            }
                        } catch (NullPointerException e) {
                            // Reached when there is no challenge with this user: three or more
                            // coins lead to the confirm dialog, and fewer lead to the ads prompt.
                            if (P1.coins > 2) {
                                confirmChallengeDialog.show();
                            } else notEnoughCoinsDialog.show();
                        }

                    }
                }
            });
        }
    }
}
