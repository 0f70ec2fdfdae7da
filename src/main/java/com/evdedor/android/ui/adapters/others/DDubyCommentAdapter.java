/*
 * Binds a list of comments to chat-style rows for a ListView: each row shows the commenter's
 * handle, the message text rendered through App.renderTextView and a tappable photo that opens the
 * commenter's profile. Rows alternate by position between a left photo on a dark bubble and a
 * right photo on a light bubble. A recycled row keeps a ViewHolder that remembers which photo view
 * it used last and that view's inflated visibility, so it can be restored before the other side is
 * chosen. The nested Comment class is the data object getView reads.
 */
package com.evdedor.android.ui.adapters.others;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.MyImageLoader;
import com.evdedor.android.helpers.utils.DBFragmentHelper;

import java.util.List;

public class DDubyCommentAdapter extends BaseAdapter {
    
    Context context;
    
    List<Comment> comments;
    
    LayoutInflater inflater;
    
    
    public int firstVisibleItem;

    public int visibleItemCount;

    /**
     * Set from outside; while true, getView leaves each photo on the placeholder and skips the
     * download.
     */
    public boolean isScrolling = false;

    public int lastFirstVisibleItem = 0;

    public int lastVisibleItem;
    
    MyImageLoader imageLoader;

    public DDubyCommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
        imageLoader = new MyImageLoader(context);
    }
    
    /**
     * Only swaps the list reference; the rows change after notifyDataSetChanged is called.
     */
    public void setData(List<Comment> comments){
        this.comments = comments;
    }
    
    public List<Comment> getData(){
        return comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a comment when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        final Comment currentItem = comments.get(position);
        
        ViewHolder holder;
        
        // A new row gets its ViewHolder here. The photo view is not looked up yet, because which
        // of the two photo views a row uses depends on the position and is chosen below on every
        // call.
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.dduby_comment_item, null, false);
            
            holder.commentBox = view.findViewById(R.id.comment_message_box);
            holder.messageTV = (TextView) view.findViewById(R.id.comment_message);
            holder.commenterHandler = (TextView) view.findViewById(R.id.commenter_handle);
            
            holder.messageTV.setTypeface(App.TF);
            
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
            // Return the photo chosen for the earlier position to its inflated visibility, with
            // no listener.
            holder.senderPhotoIV.setVisibility(holder.photoDefaultVisibility);
            holder.senderPhotoIV.setOnClickListener(null);
        }
        
        // Even positions get the left photo and dark bubble, odd positions the right photo and
        // light bubble. This is decided on every call, since a row may be reused at any position.
        if(position % 2 == 0){
            holder.senderPhotoIV = (ImageView) view.findViewById(R.id.sender_photo_left);
            holder.commentBox.setBackgroundResource(R.drawable.duby_comment_background_black);
        }
        else{
            holder.senderPhotoIV = (ImageView) view.findViewById(R.id.sender_photo_right);
            holder.commentBox.setBackgroundResource(R.drawable.duby_comment_background_white);
        }
        // The chosen photo's inflated visibility is saved before it is forced visible, so the next
        // reuse of this row can put it back when the other side is picked.
        holder.photoDefaultVisibility = holder.senderPhotoIV.getVisibility();
        
        holder.senderPhotoIV.setVisibility(View.VISIBLE);
        
        // The listener captures this call's Comment, so a tap opens the profile of the commenter
        // now shown, not one from an earlier binding of the row.
        holder.senderPhotoIV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DBFragmentHelper.pushProfile(context, currentItem.getCommenterID());
            }
        });
        
        // The placeholder is set first so a reused row does not show the previous commenter's
        // photo while the new one loads or while scrolling.
        holder.senderPhotoIV.setImageResource(R.drawable.user_pic_small_rounded);
        
        if(!isScrolling){
            imageLoader.displayImage(currentItem.getCommenterPhoto(), holder.senderPhotoIV, MyImageLoader.roundProfileImageOption(50));
        }
        
        try {
            // The cast needs the context to be an Activity; any exception from the cast or the
            // rendering is printed and the row is still returned.
            App.renderTextView((Activity)context, holder.messageTV, currentItem.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A null username shows as "@null" through string concatenation.
        holder.commenterHandler.setText("@"+currentItem.getCommenterUserName());
        
        return view;
    }
    
    /**
     * Holds the looked-up views of one row; senderPhotoIV and photoDefaultVisibility change on
     * each bind as the row alternates sides.
     */
    static class ViewHolder{
        TextView timestampTV;
        TextView messageTV;
        TextView commenterHandler;
        View commentBox;
        ImageView senderPhotoIV;
        int photoDefaultVisibility;
        int position;
    }
    
    public static class Messages{
        String message;
        long time ;
    }
    
    /**
     * Plain data for one comment; setCommenterUsername and setCommenterUserName write the same
     * field.
     */
    public static class Comment{
        String id;
        String commenterID;
        String commenterPhoto;
        String commenterUsername;
        long time;
        
        String message;
        List<Messages> messages;
        
        public void setMessages(List<Messages> list){
            this.messages = list;
        }
        
        public void setMessage(String str){
            this.message = str;
        }

        public String getMessage(){
            return message;
        }

        public void setCommenterID(String str) {
            this.commenterID = str;
        }
        
        public void setCommenterUsername(String str){
            this.commenterUsername = str;
        }
        
        public void setCommenterPhoto(String str) {
            this.commenterPhoto = str;
        }

        public void setId(String str) {
            this.id = str;
        }

        /**
         * The Long is unboxed into a primitive, so a null argument throws NullPointerException.
         */
        public void setTimeCreated(Long timeCreated) {
            this.time = timeCreated;
        }    

        public String getId() {
            return id;
        }
        
        public String getCommenterID() {
            return commenterID;
        }
        
        public String getCommenterPhoto() {
            return commenterPhoto;
        }

        public long getTimeCreated() {
            return time;
        }  
        
        public void setCommenterUserName(String str){
            commenterUsername = str;
        }
        
        public String getCommenterUserName(){
            return commenterUsername;
        }
    }

}
