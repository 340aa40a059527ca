/*
 * Lists conversations with native ad rows mixed in, picking a row or ad layout from each
 * ConvBean's view type. Conversation rows show the partner's picture, name, country and flag
 * loaded through Glide, plus an unread badge, and a tap opens ConversationActivity with that
 * conversation's id. Ad rows build and load a fresh native ad request each time they are bound.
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
import teldevia.com.conver.activities.ConversationActivity;
import teldevia.com.conver.beans.ConvBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public final class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Shared with the caller; the row count and each position's type come straight from it, so
     * changes need a notify call.
     */
    public ArrayList<ConvBean> conversations;
    private LayoutInflater inflater;
    public ConversationAdapter(ArrayList<ConvBean>conversations,Context context){
        this.conversations=conversations;
        this.context=context;
        this.inflater=LayoutInflater.from(context);
    }
    @Override
    public final int getItemCount() {
        return conversations.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return conversations.get(position).getViewType();
    }

    // View type 1 is a conversation row, view type 3 a native ad
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1 and 3 get a holder; any other value returns null, so beans must carry one
        // of these two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new ConversationViewHolder(this.inflater.inflate(R.layout.item_conversation, parent, false));
                break;
            case 3:
                holder = new AdViewHolder(this.inflater.inflate(R.layout.native_ad_view, parent, false));
        }
        return holder;
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets content.
     */
    private final class ConversationViewHolder extends RecyclerView.ViewHolder {
        ImageView countryFlag;
        TextView countryName;
        ImageView profileImage;
        TextView name;
        ImageView replyImage;
        TextView replyText;

        public ConversationViewHolder(View view) {
            super(view);
            this.profileImage = (ImageView) view.findViewById(R.id.profileImage);
            this.countryFlag = (ImageView) view.findViewById(R.id.countryFlag);
            this.replyImage = (ImageView) view.findViewById(R.id.replyImage);
            this.name = (TextView) view.findViewById(R.id.name);
            this.countryName = (TextView) view.findViewById(R.id.countryName);
            this.replyText = (TextView) view.findViewById(R.id.replyText);
        }
    }

    private final class AdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdView adView;
        public AdViewHolder(View view) {
            super(view);
            adView=(NativeExpressAdView)view.findViewById(R.id.nativeAdView);
        }
    }



    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ConvBean conversation = conversations.get(position);
        // Any type other than 3 is cast to ConversationViewHolder, so it must have been created as
        // type 1.
        if (conversation.getViewType() != 3) {
                final ConversationViewHolder conversationHolder = (ConversationViewHolder) holder;
                Glide.with(this.context).load(conversation.getProfieImage()).b().diskCacheStrategy(DiskCacheStrategy.RESULT).into(conversationHolder.profileImage);
                conversationHolder.name.setText(conversation.getName());
                conversationHolder.countryName.setText(conversation.getCountryName());
                // The flag field is a path joined to the webservice base string resource rather
                // than a full URL.
                Glide.with(this.context).load(this.context.getString(R.string.webservice) + conversation.getCountryFlag()).b().diskCacheStrategy(DiskCacheStrategy.RESULT).into(conversationHolder.countryFlag);
                // Both branches set the icon and the text because holders are reused; a count of 2
                // shows the heart and "2 new message", while zero clears the text and shows the
                // done-all icon.
                if (conversation.getMessageCount()>0)
                {
                    ((ConversationViewHolder) holder).replyImage.setImageResource(R.drawable.ic_heart);
                    ((ConversationViewHolder) holder).replyText.setText(String.valueOf(conversation.getMessageCount())+" new message");
                }
                else{
                    ((ConversationViewHolder) holder).replyText.setText("");
                    ((ConversationViewHolder) holder).replyImage.setImageResource(R.drawable.ic_done_all_black_18dp);
                }
                // The listener is replaced on each bind, so a reused view opens the conversation
                // it now shows, passing its id under the "Id" extra.
                conversationHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ConversationActivity.class);
                        intent.putExtra("Id", conversation.getConversationId());
                        context.startActivity(intent);
                    }
                });
        } else {
                AdViewHolder adHolder=(AdViewHolder)holder;
                // A new ad request is built and loaded on every bind of an ad row.
                AdRequest adRequest=new AdRequest.Builder().addTestDevice("F226069424F3AFD06F2240342877F073").build();
                adHolder.adView.loadAd(adRequest);
        }
    }
}
