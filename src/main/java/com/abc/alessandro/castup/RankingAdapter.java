/*
 * Binds leaderboard rows from two index-aligned lists, users and challenges, where a null
 * challenge means no challenge with that user yet. The current user's row uses a separate layout
 * and is not clickable for challenges. Each row shows the avatar, a rank number, the name, the
 * value for the active sort key and a challenge status. Tapping another user's row either resumes
 * an unfinished challenge or, after a coin check and confirmation, starts a new one. Either way it
 * launches an activity that receives the current user (P1) and the opponent, then finishes the
 * hosting activity.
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

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.viewHolder> {

    /**
     * The lists are the ones passed to the constructor, not copies. They must stay the same
     * length, because challenges is indexed by user position.
     */
    private ArrayList<User> users;
    private ArrayList<Challenge> challenges;
    private String myId, sortMode;
    private User P1;
    /**
     * One intent is shared across all holders. Each holder's constructor reassigns it, and the
     * click handlers add extras to it before launching.
     */
    private Intent intent;
    /**
     * The context must be an Activity, because it is cast to Activity to read the P1 extra and to
     * finish the screen.
     */
    private Context context;

    public RankingAdapter(Context context, ArrayList<User> users, ArrayList<Challenge> challenges, String sortMode) {
        this.context = context;
        this.users = users;
        this.challenges = challenges;
        this.sortMode = sortMode;
        myId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // P1 is read from the hosting activity's intent, so that intent must carry EXTRA_P1.
        P1 = (User) ((Activity)context).getIntent().getSerializableExtra(context.getString(R.string.EXTRA_P1));
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the signed-in user's row so that it can use its own layout; every
        // other row is type 0.
        return users.get(position).firebaseId.equals(myId) ? 1 : 0;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem;
        if (viewType == 0)
            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ranking, parent, false);
        else
            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ranking_p1, parent, false);
        return new viewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder holder, final int position) {
        // Picasso loads the avatar with a placeholder and rounded corners. The target view is the
        // holder's, so recycled rows get the new image.
        Picasso
                .with(holder.imageView_user.getContext())
                .load(users.get(position).image)
                .placeholder(R.drawable.ic_person)
                .transform(new RoundedCornersTransform())
                .into(holder.imageView_user);
        // Only the first 100 rows get a rank number, shown as position + 1 (position 0 → "#1");
        // a later row shows none, even in a recycled view.
        if (position < 100)
            holder.textView_pos.setText(String.format("#%s", position+1));
        else
            holder.textView_pos.setText("");
        holder.textView_name.setText(users.get(position).name);
        // Only the four known sort keys set textView_value. Any other key leaves whatever text the
        // recycled view had.
        switch (sortMode) {
            case "score":
                String score = String.format("%s %s", users.get(position).score, context.getString(R.string.param_score_unit));
                SpannableString spannableString = new SpannableString(score);
                // The span enlarges only the number before the first space: for "42 <unit>", the
                // "42" is drawn at 1.33 times the size.
                spannableString.setSpan( new RelativeSizeSpan( 1.33f ), 0, score.indexOf(" "), 0); // set size
                holder.textView_value.setText(spannableString);
                break;
            case "matches":
                String matches = String.format("%s %s", users.get(position).matches, context.getString(R.string.matches));
                SpannableString spannableString2 = new SpannableString(matches);
                spannableString2.setSpan( new RelativeSizeSpan( 1.33f ), 0, matches.indexOf(" "), 0); // set size
                holder.textView_value.setText(spannableString2);
                break;
            case "avgDegrees":
                // The average is shown with two decimals, e.g. 12.5 becomes "12.50", and that
                // number is enlarged 1.5 times.
                String avg = String.format("%.2f %s", users.get(position).avgDegrees, context.getString(R.string.sort_degrees_un));
                SpannableString spannableString3 = new SpannableString(avg);
                spannableString3.setSpan( new RelativeSizeSpan( 1.5f ), 0, avg.indexOf(" "), 0); // set size
                holder.textView_value.setText(spannableString3);
                break;
            case "avgTime":
                // The average time is truncated to an int before formatting, e.g. 12.9 becomes 12.
                SpannableString spannableString4 = TimeInterval.format(context, (int) users.get(position).avgTime, 1.33F);
                holder.textView_value.setText(spannableString4);
                break;
        }
        // A null challenge throws a NullPointerException at the first field access, and the catch
        // handles that as the "no challenge yet" case.
        try {
            // Order matters: a finished challenge shows "waiting" whatever its progress. An
            // unfinished one with no progress items shows "new in inbox", and otherwise it shows
            // "incomplete".
            if (challenges.get(position).isFinished) {
                holder.imageView_status.setImageResource(R.drawable.ic_status_waiting);
                holder.textView_status.setText(context.getString(R.string.status_waiting_player));
            } else if (challenges.get(position).progress.size() == 0) {
                holder.imageView_status.setImageResource(R.drawable.ic_status_inbox_new);
                holder.textView_status.setText(context.getString(R.string.status_inbox_new));
            } else {
                holder.imageView_status.setImageResource(R.drawable.ic_status_incomplete);
                holder.textView_status.setText(context.getString(R.string.status_incomplete));
            }
        } catch (NullPointerException e) {
            // The signed-in user's own row never has a challenge and gets no status here.
            if (!users.get(position).firebaseId.equals(myId)) {
                holder.imageView_status.setImageResource(R.drawable.ic_status_start_new);
                holder.textView_status.setText(context.getString(R.string.status_startNew_player));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    /**
     * Holders are built per recycled view, and each one sets up its dialogs and click listener
     * once, using getLayoutPosition at click time.
     */
    class viewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView_user, imageView_status;
        public final TextView textView_pos, textView_name, textView_value, textView_status;

        public viewHolder(View view) {
            super(view);

            imageView_user = view.findViewById(R.id.imageView_user);
            textView_pos = view.findViewById(R.id.textView_pos);
            textView_name = view.findViewById(R.id.textView_name);
            textView_value = view.findViewById(R.id.textView_value);
            imageView_status = view.findViewById(R.id.imageView_status);
            textView_status = view.findViewById(R.id.textView_status);

            // A user with at least one match goes to ChallengeActivity, and a user with zero
            // matches goes to StepByStepActivity.
            if (P1.matches > 0)
                intent = new Intent(context, ChallengeActivity.class);
            else
                intent = new Intent(context, StepByStepActivity.class);
            intent.putExtra(context.getString(R.string.EXTRA_P1), P1);
            // Confirming a new challenge takes 3 coins from P1, re-adds P1 to the intent so the
            // target sees the new balance, then starts it and finishes this screen.
            final AlertDialog.Builder confirmChallengeDialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_confirm_challenge_player)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            P1.coins -= 3;
                            intent.putExtra(context.getString(R.string.EXTRA_P1), P1);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
            // With too few coins, "ok" swaps the shared intent for AdsActivity and finishes this
            // screen.
            final AlertDialog.Builder notEnoughCoinsDialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_not_enough_coins)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intent = new Intent(context, AdsActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the signed-in user's own row do nothing.
                    if (!users.get(getLayoutPosition()).firebaseId.equals(myId)) {
                        intent.putExtra(context.getString(R.string.EXTRA_P2), users.get(getLayoutPosition()));
                        try {
                            // An unfinished existing challenge is resumed with the challenge
                            // attached. A finished one does nothing on click, and a null one falls
                            // to the catch.
                            if (!challenges.get(getLayoutPosition()).isFinished) {
                                intent.putExtra(context.getString(R.string.EXTRA_CHALLENGE), challenges.get(getLayoutPosition()));
                                v.getContext().startActivity(intent);
                                ((Activity) context).finish();
                            }
                        } catch (NullPointerException e) {
                            // More than 5 coins are needed to be offered a new challenge: 6 coins
                            // shows the confirmation and leaves 3 after it, while 5 coins shows
                            // the not-enough-coins dialog.
                            if (P1.coins > 5)
                                confirmChallengeDialog.show();
                            else
                                notEnoughCoinsDialog.show();
                        }
                    }
                }
            });
        }
    }
}
