/*
 * Feeds a RecyclerView of voice messages mixed with native ad slots. Each AudioBean's view type
 * picks both the layout made in onCreateViewHolder and the branch taken in onBindViewHolder, so
 * the two must agree for every row. Audio rows show a converted send time, a rounded-up duration,
 * a profile picture taken from one of two public URL fields and a tinted status icon. Pressing
 * play hands the clip path, the button and the row's seek bar to the hosting Context, which must
 * implement AudioPlayer.
 */
package teldevia.com.conver.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import teldevia.com.conver.R;
import teldevia.com.conver.beans.AudioBean;
import teldevia.com.conver.callbacks.AudioPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   private Context context;
   /**
    * Profile picture URL for view type 2 rows; it is read at bind time, so set it before the list
    * is shown or call a notify method after changing it.
    */
   public String rightImageUrl;
   private LayoutInflater inflater;
   /**
    * Backing list shared with the caller; positions index straight into it, so any change to it
    * must be followed by a RecyclerView notify call.
    */
   public ArrayList<AudioBean> audios;
    /**
     * Profile picture URL for view type 1 rows, read at bind time like rightImageUrl.
     */
    public String leftImageUrl;
    /**
     * The same object as context, cast once so play requests go to the hosting screen.
     */
    AudioPlayer playerHost;

    public AudioAdapter(ArrayList<AudioBean>audios,Context context){
        this.audios=audios;
        this.context=context;
        this.inflater=LayoutInflater.from(this.context);
        // Throws ClassCastException here if the context does not implement AudioPlayer, so the
        // adapter can only be built from such a host.
        playerHost = (AudioPlayer) this.context;
    }

    // Converts a server timestamp in US Central time to a local display string
    private static String formatTimestamp(String timestamp) {
        // The pattern and English locale must match the server text exactly; on a mismatch parse
        // throws, the exception is caught and printed, and date stays null.
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("CST6CDT"));

        Date date=null;

        try {
            date =dateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // KK is the 0–11 hour, so a local 13:05 shows as 01:05 PM and 12:30 as 00:30 PM; month
        // names stay English whatever the device locale.
        SimpleDateFormat format2 = new SimpleDateFormat("dd MMM KK:mm a", Locale.ENGLISH);
        // Output uses the device's zone, so one stored value reads differently on phones set to
        // different zones.
        format2.setTimeZone(TimeZone.getDefault());


        return format2.format(date);
    }

    @Override
    public final int getItemCount() {
        // Ad slots are entries in the same list, so they are counted too.
        return this.audios.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // RecyclerView passes this value to onCreateViewHolder and only reuses a holder for rows
        // of the same type.
        return this.audios.get(position).getViewType();
    }

    // View types 1 and 2 are audio messages, 3 and 4 native ads
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type outside 1 to 4 returns null, so every bean must carry one of these values.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new AudioViewHolder(this.inflater.inflate(R.layout.item_audio_left, parent, false));
                break;
            case 2:
                holder = new AudioViewHolder(this.inflater.inflate(R.layout.item_audio_right, parent, false));
                break;
            case 3:
                holder = new AudioAdViewHolder(this.inflater.inflate(R.layout.native_adview_right, parent, false));
                break;
            case 4:
                holder = new AudioAdViewHolder(this.inflater.inflate(R.layout.native_adview_left, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AudioBean bean = this.audios.get(position);
        // Types 1 and 2 bind message fields; every other type is cast to AudioAdViewHolder, so it
        // must have been created as 3 or 4.
        if (bean.getViewType() == 1 || bean.getViewType() == 2) {
            final AudioViewHolder audioHolder = (AudioViewHolder) holder;
            audioHolder.time.setText(formatTimestamp(bean.getTimestamp()));
            TextView textView = audioHolder.duration;
            // The value is shown as whole seconds, rounded up, after a fixed "00:", padded to two
            // digits. A duration of 7000 gives "00:07", 7500 gives "00:08", and 42000 gives "00:42".
            int duration = (int) Math.ceil(bean.getDuration() / 1000.0);
            StringBuilder append = new StringBuilder().append("00:");
            Object[] objArr = new Object[1];
            objArr[0] = duration < 10 ? "0" + String.valueOf(duration) : String.valueOf(duration);
            textView.setText(append.append(String.format("%s", objArr)).toString());
            // The listener captures this row's bean and holder and is replaced on each bind, so a
            // recycled view plays the clip it now shows.
            audioHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    playerHost.playAudio(audioHolder.playButton, bean.getAudioPath(),audioHolder.seekBar);
                }
            });
            // Incoming type 1 rows use the left picture and outgoing type 2 rows the right one.
            String url = bean.getViewType() == 1 ? this.leftImageUrl : this.rightImageUrl;
            Glide.with(this.context).load(url).b().diskCacheStrategy(DiskCacheStrategy.RESULT).into(audioHolder.profileImage);
            // The tint is set on every path because holders are recycled: without the gray
            // branches a row could keep the primary colour of an outgoing message seen earlier.
            // Only type 2 rows with view status 1 get the primary colour.
            if(bean.getViewType()==2)
            {
                if (bean.getViewStatus()==1){
                    audioHolder.viewStatusImage.setColorFilter(ContextCompat.getColor(context,R.color.colorPrimary));
                }
                else{
                    audioHolder.viewStatusImage.setColorFilter(ContextCompat.getColor(context,android.R.color.darker_gray));
                }
            }
            else{
                audioHolder.viewStatusImage.setColorFilter(ContextCompat.getColor(context,android.R.color.darker_gray));
            }
        }
        else{
            AudioAdViewHolder adHolder=(AudioAdViewHolder)holder;
            // A new request is built and loaded on every bind of an ad row, including when a
            // holder is rebound after scrolling.
            AdRequest adRequest=new AdRequest.Builder().addTestDevice("F226069424F3AFD06F2240342877F073").build();
            adHolder.adView.loadAd(adRequest);

        }
    }

    private final class AudioAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdView adView;

        AudioAdViewHolder(View view) {
            super(view);
            adView=(NativeExpressAdView) view.findViewById(R.id.nativeAdView);
        }
    }
    final class AudioViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView duration;
        TextView name;
        ImageView playButton;
        ImageView profileImage;
        TextView time;
        ImageView viewStatusImage;
        SeekBar seekBar;
        AudioViewHolder(View view) {
            super(view);
            this.playButton = (ImageView) view.findViewById(R.id.playAudio);
            this.profileImage = (ImageView) view.findViewById(R.id.profileImage);
            this.viewStatusImage = (ImageView) view.findViewById(R.id.viewStatusImage);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBarLinear);
            this.duration = (TextView) view.findViewById(R.id.duration);
            this.time = (TextView) view.findViewById(R.id.time);
            this.name = (TextView) view.findViewById(R.id.name);
            this.seekBar=(SeekBar)view.findViewById(R.id.seekBar);
        }
    }

}
