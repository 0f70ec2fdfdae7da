/*
 * Feeds a mixed list of User and Duby rows into the list of a PassersFragment2, each row type with
 * its own layout and view type. getView fills the row's ViewHolder and loads profile photos
 * through MyImageLoader and post images through Picasso. Each bind gets a MyOnClickListener that
 * routes taps to a profile, to the Duby detail screen with only the posts in the list, or to a
 * follow toggle. A follow tap flips the fragment's followingIds at once, sends
 * DubyRequest.followUser and flips the set back if the reply is not "ok"; the loading flag blocks
 * further follow taps until the reply arrives. As an ImageLoadingListener, the adapter fades in
 * some of the loaded photos.
 */
package com.evdedor.android.ui.adapters.others;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.MyImageLoader;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.others.User;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter.Duby;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.ui.fragments.home.PassersFragment2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PassersArrayAdapter extends BaseAdapter implements ImageLoadingListener {
    /** The context. */
    private Activity context;

    /** The items. */
    private List<Object> items;

    /**
     * When 0, getView sets each post image's height to the screen width on every bind.
     */
    private int type;

    private Object fragmentSearchDuby;
    
    /**
     * The fragment's followingIds set decides each follow label and is changed by follow taps.
     */
    private PassersFragment2 mFragment;

    /**
     * Overwritten on every getView, so it holds only the value of the row bound last.
     */
    private String mDubyId;

    /**
     * Scratch value for the row being bound; for Duby rows it carries numUsersSharedTo.
     */
    private String influence;

    private String numComments;

    private String mPicassoTag;

    public int firstVisibleItem;

    public int visibleItemCount;

    /**
     * Set from outside; while true, getView skips photo loads and, for User rows, the follow label
     * and its listener.
     */
    public boolean isScrolling = false;

    /**
     * Together with lastVisibleItem, the range of positions last seen on screen. User photos
     * inside it load directly, and those outside it fade in through onLoadingComplete.
     */
    public int lastFirstVisibleItem = 0;

    public int lastVisibleItem;
    
    LayoutInflater inflater;
    
    DecimalFormat df = new DecimalFormat("#.#");
    
    private View playBut;
    
    MyImageLoader imageLoader;
    
    /**
     * One holder field shared by all rows and reassigned at the start of each getView.
     */
    ViewHolder holder;
    
    /**
     * A single flag for the whole adapter: while any follow request is pending, follow taps on
     * every row are ignored.
     */
    boolean loading = false;

    private ViewGroup m_parent;

    private View m_convertview;


    /**
     * Instantiates a new passers array adapter.
     *
     * @param fragment the fragment
     * @param type the type
     * @param ccards the items
     * @param searchDubyFragment the search duby fragment
     */
    public PassersArrayAdapter(Fragment fragment, int type, List<Object> ccards,
            Object searchDubyFragment ) {
        super();
        // The fragment must be a PassersFragment2, its activity a DBBaseActivity and the list an
        // ArrayList, or these casts throw ClassCastException.
        mFragment = (PassersFragment2) fragment;
        this.context = fragment.getActivity();
        this.mPicassoTag = ((DBBaseActivity)context).picassoTag;
        this.items = (ArrayList<Object>) ccards;
        this.type = type;
        
        inflater = LayoutInflater.from(context);
        
        imageLoader = new MyImageLoader(context);

        this.fragmentSearchDuby = searchDubyFragment;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // User rows are type 0 and all others type 1, so the list hands back only a recycled view
        // of the matching layout, which getView relies on when it reads holder fields.
        return this.items.get(position) instanceof User ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        final Object item = this.items.get(position);
        
        // A new listener per bind captures this row's item and position for the click routing.
        final MyOnClickListener onClick = new MyOnClickListener(item, position);
        
        holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is chosen by item type; views found only in one layout stay null in the
            // holder of the other.
            if(item instanceof User){
                convertView = inflater.inflate(R.layout.passers_listview_item, parent, false);
                holder.dubyImageIV = (ImageView) convertView.findViewById(R.id.duby_image);
            } 
            else{
                convertView = inflater.inflate(R.layout.ssearch_duby_gridview_item, parent, false);
                holder.numCommentsTV = (TextView) convertView.findViewById(R.id.num_comments);
                holder.playBut = (ImageView) convertView.findViewById(R.id.play_but);
            }
            holder.authorPhotoIV = (ImageView) convertView.findViewById(R.id.user_photo);
            holder.usernameTV = (TextView) convertView.findViewById(R.id.username_tv);
            holder.locationTV = (TextView) convertView.findViewById(R.id.location_tv);
            holder.influenceTV = (TextView) convertView.findViewById(R.id.influence_tv);
            holder.followBut = convertView.findViewById(R.id.follow_but);
            holder.followText = (TextView) convertView.findViewById(R.id.follow_text);
            
            if(item instanceof Duby){
                // Sizes are fixed once per inflated Duby row. For example, with a screen width of
                // 1080 the post image gets 1080 high and 1070 wide, and the author photo gets half
                // of the preferred item height on each side.
                ViewGroup.LayoutParams params = holder.authorPhotoIV.getLayoutParams();
                params.height =  App.PREFERRED_LIST_ITEM_HEIGHT / 2;
                params.width =  App.PREFERRED_LIST_ITEM_HEIGHT / 2;
                holder.authorPhotoIV.setLayoutParams(params);
                
                holder.dubyImageIV = (ImageView) convertView.findViewById(R.id.duby_image);
                params = holder.dubyImageIV.getLayoutParams();
                params.height = App.SCREEN_WIDTH;
                params.width = App.SCREEN_WIDTH - 10;
                holder.dubyImageIV.setLayoutParams(params);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if(item instanceof User){
            final User mItem = (User) item;
            mDubyId = mItem.getId();
            holder.usernameTV.setText("@" + mItem.getUsername());
            holder.usernameTV.setOnClickListener(onClick);
            holder.locationTV.setText(mItem.getLocation());
            influence = mItem.getInfluence()+"";
            
            
            
            String profilePhoto = mItem.getProfilePhoto();

            holder.authorPhotoIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DBFragmentHelper.pushProfile(context, mItem.getId());
                }
            });
            holder.authorPhotoIV.setImageResource(R.drawable.user_pic_small_rounded);
            
            holder.influenceTV.setText(App.parseInfluence(influence));

            // A null photo becomes an empty string before it is handed to the image loader.
            if(profilePhoto == null) profilePhoto = "";


            // While scrolling, the follow label, its listener and the photo are not updated, so
            // the row shows the placeholder photo and whatever follow label it last held.
            if (!isScrolling) { 

                if (mFragment.followingIds.contains(mItem.getId())) {
                     holder.followText.setText("Following");
                     holder.followText.setTextAppearance(context, R.style.textViewStyle);
                 } else {
                     holder.followText.setText("+ Follow");
                     holder.followText.setTextAppearance(context, R.style.normalWhiteText);
                 }
                 holder.followBut.setOnClickListener(onClick);
                 
                // Rows within the range last seen on screen load plainly; others register this
                // adapter so the photo fades in when it arrives.
                if (position >= lastFirstVisibleItem && position <= lastVisibleItem) {
                    imageLoader.displayImage(profilePhoto, holder.authorPhotoIV, MyImageLoader.roundProfileImageOption(50));
                } else {
                    imageLoader.displayImage(profilePhoto, holder.authorPhotoIV, MyImageLoader.roundProfileImageOption(50),
                            this);
                }
            }
        }
        else{
            final Duby mItem = (Duby) item;
            
            mDubyId = mItem.getId();
            // The influence column of a Duby row shows numUsersSharedTo, not the creator's
            // influence.
            influence = mItem.numUsersSharedTo;
            
            holder.influenceTV.setText(App.parseInfluence(influence));
            holder.numCommentsTV.setText(mItem.getNumComments());
            holder.usernameTV.setText("@" + mItem.getCreatorUsername());
            holder.usernameTV.setOnClickListener(onClick);
            holder.locationTV.setText(mItem.getLocation());
            
            
            holder.authorPhotoIV.setImageResource(R.drawable.user_pic_small_rounded);
            holder.authorPhotoIV.setOnClickListener(onClick);
            
            // Hidden first because the view may be recycled from a video row; the cast below
            // throws if "isVideo" was never set on the Duby.
            holder.playBut.setVisibility(View.GONE);
            
            if ((boolean)mItem.get("isVideo")) {
                holder.playBut.setVisibility(View.VISIBLE);
            }
            
            holder.dubyImageIV.setOnClickListener(onClick);
            
            holder.dubyImageIV.setImageResource(R.drawable.background_grey); //for loading layout background until actual image is fetched
            
            String dubyImage = mItem.getDubyImage();
            
            if(type == 0){
                ViewGroup.LayoutParams params =  holder.dubyImageIV.getLayoutParams();
                params.height = App.SCREEN_WIDTH;
                holder.dubyImageIV.setLayoutParams(params);
            }
            
            // Cancels the earlier load on a recycled view so it cannot land on this cell.
            Picasso.with(context).cancelRequest(holder.dubyImageIV);
            if (!isScrolling) { 
                String profilePhoto = mItem.getCreatorPhoto();
                
                // A null creator photo keeps the placeholder rather than starting a load.
                if(profilePhoto != null){
                    imageLoader.displayImage(profilePhoto, holder.authorPhotoIV,  MyImageLoader.roundProfileImageOption());
                }else{
                    holder.authorPhotoIV.setImageResource(R.drawable.user_pic_small_rounded);
                }
                
                if(dubyImage != null){
                    // The tag lets the activity pause or cancel all loads as a group.
                    Picasso.with(context)
                    .load(dubyImage)
                    .tag(mPicassoTag)
                    .into(holder.dubyImageIV);
                }
            }
        }
        

        return convertView;
    }
    
    static class ViewHolder {
        TextView usernameTV;
        TextView locationTV;
        TextView influenceTV;
        ImageView authorPhotoIV;
        ImageView dubyImageIV;
        TextView numCommentsTV;
        TextView timestampTV;
        TextView followText;
        TextView numFollowersTV;
        View followBut;
        ImageView playBut;
        int position;
    }

    

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Fades the view in over 200 ms. This runs only for loads started with this adapter as
        // listener, that is, User photos outside the last visible range.
        if (loadedImage != null) {
            view.setAlpha(0);
            ObjectAnimator alphaIn = ObjectAnimator
                    .ofFloat(view, View.ALPHA, 0, 1);
            alphaIn.setDuration(200);
            alphaIn.start();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        
    }
    
    /**
     * Routes taps by the id of the tapped view, using the item and position captured when the row
     * was bound.
     */
    class MyOnClickListener implements View.OnClickListener{
        
        Object item;
        int position;

        public MyOnClickListener(Object item, int pos) {
            this.item = item;
            this.position = pos;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.author_photo:
            case R.id.user_photo:
            case R.id.username_tv:
                String userId;
                // For a Duby the profile is its creator's; for a User it is that user's own.
                if(item instanceof Duby){
                    userId = ((Duby)item).getCreatorId();
                }
                else{
                    userId = ((User)item).getId();
                }
                DBFragmentHelper.pushProfile(context, userId);
                break;
            case R.id.duby_image:
                // Only Duby elements are passed on, with the position counted among them.
                List<Duby> items = new ArrayList<Duby>();
                List<Object> all = getItems();
                // Example: for items [User, Duby, User, Duby, Duby] and a tap at position 3, the
                // list gets three posts and dubyPosition is 1.
                int dubyPosition = 0;
                for(int i = 0; i < all.size(); i++){
                    if(all.get(i) instanceof Duby){
                        if(i < position) dubyPosition++;
                        items.add((Duby) all.get(i));
                    }
                }
                DBFragmentHelper.pushDubyDetail2(context, items, dubyPosition);
                break;
            case R.id.follow_but:
                // Only User rows attach this listener to the follow button, so the cast holds for
                // taps that reach here.
                final User userItem = (User)item;
                // While a request is in flight, the tap is ignored.
                if (loading == true)
                    return;
                loading = true;
                // The toggle is applied to followingIds and redrawn before the request, so the
                // label flips at once.
                final boolean iAmFollowing = mFragment.followingIds.contains(userItem.getId());
                if(!iAmFollowing){
                    mFragment.followingIds.add(userItem.getId());
                }
                else{
                    mFragment.followingIds.remove(userItem.getId());
                }
                notifyDataSetChanged();
                // The request asks to follow when the user was not followed, and to unfollow
                // otherwise.
                DubyRequest.followUser(context, userItem.getId(), !iAmFollowing, new AbstractDubyRequest.CallBack() {
                    @Override
                    public void run(Integer statusCode, String message) {
                        if (context == null){
                            return;
                        }
                        // Only "ok" counts as success: a rejection comes with status 500 (0 when
                        // offline). It shows the server message and reverts the local toggle.
                        if(!"ok".equals(message)) {
                            App.showToast(context, message);
                            // Reverts the optimistic change: a user who was followed is added
                            // back, otherwise removed again.
                            if(iAmFollowing){
                                mFragment.followingIds.add(userItem.getId());
                            }
                            else{
                                mFragment.followingIds.remove(userItem.getId());
                            }
                            notifyDataSetChanged();
                            loading = false;
                            return;
                            
                        }
                        else if (iAmFollowing) {
                            App.showToast(context,"You have unfollowed @" +userItem.getUsername());
                        } else {
                            App.showToast(context,"You are now following @" +userItem.getUsername());
                            
                            SharedPreferences prefs = App.getSharedPreference(context);
                            // The help image shows only when the stored value is false. Removing
                            // the key makes later reads return the default true, so it appears at
                            // most once per stored false.
                            boolean firstFollow = prefs.getBoolean("PREFS_F_FOLLOWED_USER", true);
                            if(!firstFollow){
                                FFragmentTabLanding.showHelpInstruction(context, R.drawable.follow_first_person, null);
                                
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove("PREFS_F_FOLLOWED_USER");
                                editor.apply();
                            }
                            
                            
                        }
                        // Redraws and releases the loading flag so the next follow tap is
                        // accepted.
                        notifyDataSetChanged();
                        loading = false;
                        
                    }
                });
                break;
                
            }
            
        }
        
    }


}
