/*
 * Shows the user's own stories as rows with a name, a local send time and a reply state, and a tap
 * opens MyStoryReplyActivity for that story. Only view type 1 is handled when holders are created
 * and when they are bound, so the list should hold type 1 beans only. Time strings are read as UTC
 * and shown in the device's zone.
 */
package teldevia.com.conver.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import teldevia.com.conver.R;
import teldevia.com.conver.activities.MyStoryReplyActivity;
import teldevia.com.conver.beans.StoryBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public final class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the caller; changes to it only show after a notify call.
     */
    public ArrayList<StoryBean> stories;
    public StoryAdapter(Context context, ArrayList<StoryBean> stories) {
        this.context = context;
        this.stories = stories;
        this.inflater = LayoutInflater.from(context);
    }
    // Converts a UTC server timestamp to a local display string
    private static String formatTimestamp(String timestamp) {
        // No locale is given, so parsing, and the month name and AM/PM marker in the output,
        // follow the device's default locale.
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date=null;

        try {
            // On a ParseException the trace is printed and date stays null.
            date =dateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // KK is the 0–11 hour, so a local 13:05 shows as 01:05 PM.
        SimpleDateFormat format2 = new SimpleDateFormat("dd MMM KK:mm a");
        format2.setTimeZone(TimeZone.getDefault());


        return format2.format(date);
    }

    @Override
    public final int getItemCount() {
        return this.stories.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return this.stories.get(position).getViewType();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type but 1 leaves holder null and returns it.
        StoryViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new StoryViewHolder(this.inflater.inflate(R.layout.item_story, parent, false));
                break;
        }
        return holder;
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Types other than 1 fall through the switch with no views set.
        switch (this.stories.get(position).getViewType()) {
            case 1:
                StoryViewHolder storyHolder = (StoryViewHolder) holder;
                final StoryBean bean = this.stories.get(position);
                storyHolder.storyName.setText(bean.getStoryName());
                storyHolder.time.setText(formatTimestamp(bean.getTimestamp()));
                // Every view is set in both branches because holders are reused. A count of 0
                // shows the done-all icon, the faded logo and empty text, while a count of 3 shows
                // the heart, the colour logo and "3 new reply".
                if (bean.getReplyCount() == 0) {
                    storyHolder.replyImage.setImageResource(R.drawable.ic_done_all_black_18dp);
                    storyHolder.image.setImageResource(R.drawable.logo_fade);
                    storyHolder.replyText.setText("");
                } else {
                    storyHolder.replyImage.setImageResource(R.drawable.ic_heart);
                    storyHolder.replyText.setText(String.valueOf(bean.getReplyCount()) + " new reply");
                    storyHolder.image.setImageResource(R.drawable.logo_color);
                }
                // Replaced on every bind, so a recycled row opens the story it now shows, passing
                // its id as the "StoryId" extra.
                storyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MyStoryReplyActivity.class);
                        intent.putExtra("StoryId", bean.getStoryId());
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * Caches the views of an item_story row once at creation so binds only set content.
     */
    public final class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView replyImage;
        TextView time;
        TextView replyText;
        TextView storyName;
        public StoryViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.image);
            this.storyName = (TextView) view.findViewById(R.id.storyName);
            this.replyImage = (ImageView) view.findViewById(R.id.replyImage);
            this.time = (TextView) view.findViewById(R.id.time);
            this.replyText = (TextView) view.findViewById(R.id.replyText);
        }
    }

}
