/*
 * Shows a challenge's progress chain in a RecyclerView, alternating two layouts by position: even
 * rows use the artist layout, odd rows the movie layout. Only the last row shows the delete, help
 * and instruction views, and its instruction depends on the list size's parity. A name may end in
 * a "not_in_results" or "no_results" marker; the marker is stripped, the name is moved up and a
 * matching message replaces the instruction. Names longer than 33 characters are broken at ": " or
 * "- " or cut to 33 characters plus "...".
 */
package com.abc.alessandro.castup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.viewHolder> {

    private Context context;
    private ArrayList<QueryItem> progress;

    public ChallengeAdapter(Context context, ArrayList<QueryItem> progress) {
        this.context = context;
        this.progress = progress;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives type 0 (artist), 1 gives type 1 (movie), 2 gives 0 again.
        return position % 2;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
             view = LayoutInflater.from(context).inflate(R.layout.list_item_challenge_artist, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_challenge_movie, parent, false);
        } return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        String name = progress.get(position).name;
        // Holders are recycled, so the else branch must hide these views and reset the bias that a
        // marker row may have set.
        if (position == progress.size()-1) {
            holder.imageView_delete.setVisibility(View.VISIBLE);
            holder.imageView_help.setVisibility(View.VISIBLE);
            holder.textView_whatToDo.setVisibility(View.VISIBLE);

            //resize textview_whatToDo
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.textView_whatToDo.getLayoutParams();
            // Makes the instruction view as wide as it is high.
            layoutParams.width = layoutParams.height;
            holder.textView_whatToDo.setLayoutParams(layoutParams);
        } else {
            holder.imageView_delete.setVisibility(View.GONE);
            holder.imageView_help.setVisibility(View.GONE);
            holder.textView_whatToDo.setVisibility(View.GONE);

            // Restores the centred bias 0.5, undoing the 0.2 set for marker rows.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.textView_name.getLayoutParams();
            layoutParams.verticalBias = 0.5f;
            holder.textView_name.setLayoutParams(layoutParams);
        }
        holder.textView_name.setText(name);
        // Loads the row's image, with ic_person shown until it arrives.
        Picasso
                .with(holder.imageView_picture.getContext())
                .load(progress.get(position).image)
                .placeholder(R.drawable.ic_person)
                .into(holder.imageView_picture);

        // An odd size puts the last item at an even position, an artist row, so it asks for
        // movies; e.g. size 3 ends at position 2 and shows instructional_movies.
        if (progress.size() % 2 == 1) {
            holder.textView_whatToDo.setText(context.getString(R.string.instructional_movies));
        } else {
            holder.textView_whatToDo.setText(context.getString(R.string.instructional_cast));
        }

        // Text after the marker is dropped, e.g. "Namenot_in_results" becomes "Name".
        if (name.contains("not_in_results")) {
            name = name.split("not_in_results")[0]; //keeps the name saved before the marker "not_in_results"

            if (name.length() > 33) {
                if (name.contains(":")) {
                    name = name.replace(": ", ":\n");
                } else {
                    name = name.substring(0, 33) + "...";
                }
            }
            holder.textView_name.setText(name);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.textView_name.getLayoutParams();
            // Moves the name upward to leave room for the message.
            layoutParams.verticalBias = 0.2f;
            holder.textView_name.setLayoutParams(layoutParams);

            holder.imageView_help.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) holder.textView_whatToDo.getLayoutParams();
            // Width 0 means match constraints in ConstraintLayout, undoing the square size set for
            // the last row.
            layoutParams2.width = 0;
            holder.textView_whatToDo.setLayoutParams(layoutParams2);

            // Even size means the last item is a movie row, so the movie message is used.
            if (progress.size() % 2 == 0) {
                holder.textView_whatToDo.setText(context.getString(R.string.not_in_results_movie));
            } else {
                holder.textView_whatToDo.setText(context.getString(R.string.not_in_results_artist));
            }
        }

        // Checked on the name as it stands after the first marker step, with the same handling.
        if (name.contains("no_results")) {
            name = name.split("no_results")[0]; //keeps the name saved before the marker "no_results"

            if (name.length() > 33) {
                if (name.contains(":")) {
                    name = name.replace(": ", ":\n");
                } else {
                    name = name.substring(0, 33) + "...";
                }
            }
            holder.textView_name.setText(name);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.textView_name.getLayoutParams();
            layoutParams.verticalBias = 0.2f;               // Valore del bias compreso tra 0 e 1
            holder.textView_name.setLayoutParams(layoutParams);

            holder.imageView_help.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) holder.textView_whatToDo.getLayoutParams();
            layoutParams2.width = 0;
            holder.textView_whatToDo.setLayoutParams(layoutParams2);

            if (progress.size() % 2 == 0) {
                holder.textView_whatToDo.setText(context.getString(R.string.no_results_movie));
            } else {
                holder.textView_whatToDo.setText(context.getString(R.string.no_results_artist));
            }
        }

        // Applies to every row, including names already stripped of a marker; e.g. a 40-character
        // name with no ":" or "-" becomes its first 33 characters plus "...".
        if (name.length() > 33) {
            if (name.contains(":")) {
                name = name.replace(": ", ":\n");
            } else if (name.contains("-")) {
                name = name.replace("- ", "-\n");
            } else {
                name = name.substring(0, 33) + "...";
            }
        }
        // This last setText decides what the row shows, replacing the earlier ones.
        holder.textView_name.setText(name);
    }

    @Override
    public int getItemCount() {
        return progress.size();
    }

    /**
     * Caches the row's views; both layouts must contain all five ids, since onBindViewHolder uses
     * each one.
     */
    class viewHolder extends RecyclerView.ViewHolder {
        TextView textView_name;
        ImageView imageView_picture, imageView_delete, imageView_help;
        TextView textView_whatToDo;

        public viewHolder(View itemView) {
            super(itemView);
            textView_name = itemView.findViewById(R.id.textView_name);
            imageView_picture = itemView.findViewById(R.id.imageView_picture);
            imageView_delete = itemView.findViewById(R.id.imageView_delete);
            imageView_help = itemView.findViewById(R.id.imageView_help);
            textView_whatToDo = itemView.findViewById(R.id.textView_whatToDo);
        }
    }

}
