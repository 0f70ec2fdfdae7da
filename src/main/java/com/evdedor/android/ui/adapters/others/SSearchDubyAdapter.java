/*
 * Adapts a mixed list of User and LLandingArrayAdapter.Duby search results into grid cells, one
 * layout per item type. getView drops a recycled cell built for the other type, then fills a
 * ViewHolder and binds text and click handlers. Images load only while the public isScrolling flag
 * is false; that flag and the visible-range fields are set from outside. User photos go through
 * MyImageLoader, which fades them in through this adapter's listener callbacks. Duby images go
 * through Picasso, cropped to a square half the screen width. Each cell's clicks go to a
 * MyOnClickListener, which opens a profile, the duby detail screen or the passers screen.
 */
package com.evdedor.android.ui.adapters.others;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.others.MyImageLoader;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.others.User;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SSearchDubyAdapter extends android.widget.BaseAdapter implements ImageLoadingListener {

	

    LayoutInflater inflater;
    private Activity context;
    private View playBut;
    private String mPicassoTag;
    private List<Object> items;


    public int firstVisibleItem, lastVisibleItem, visibleItemCount;
    public boolean isScrolling = false;
    public int lastFirstVisibleItem = 0;
    private String influence, numComments;
    private String mDubyId;
    private View m_convertview;
    private ViewGroup m_parent;
    private int type;
    private Object fragmentSearchDuby;
    private int mImgLen;
    MyImageLoader imageLoader;

    /**
     * The context must be a DBBaseActivity and items must be an ArrayList, or the casts throw
     * ClassCastException. The Picasso tag comes from that activity, so requests from this adapter
     * can be grouped with the activity's other requests.
     */
    public SSearchDubyAdapter(Activity context,
    							int type, 
    							List<Object> items,
    							Object fragmentSearchDuby) {
    	this.context = context;
    	mPicassoTag = ((DBBaseActivity)context).picassoTag;
        this.items = (ArrayList) items;
        this.type = type;
        inflater = LayoutInflater.from(this.context);
        imageLoader = new MyImageLoader(context);
        this.fragmentSearchDuby = fragmentSearchDuby;
        
        // Side length for the square duby thumbnails: half the screen width, for example 540 px on
        // a 1080 px wide screen.
        mImgLen = DBUtils.getScreenSize(this.context).x/2;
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
        return items.get(position);
    }


    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public void onLoadingStarted(String s, View view) {
        
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    /**
     * Runs only for loads that passed this adapter as the listener. It hides the view and fades it
     * in over 200 ms.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage!=null) {
            view.setAlpha(0.0f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f,1.0f);
            
            animator.setDuration(200);
            animator.start();
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }


    DecimalFormat df = new DecimalFormat("#.#");
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object mItem = items.get(position);
        MyOnClickListener listener = new MyOnClickListener(mItem, position);

        // Drop a recycled view that was inflated for the other item type
        if(convertView != null){
        	if(mItem instanceof User){
        		// boost_tv exists only in the user layout and num_comments only in the duby
        		// layout, so a cell reused for the wrong type would leave null holder fields and
        		// the setText or setVisibility calls below would throw.
        		if(convertView.findViewById(R.id.boost_tv) == null){
        			convertView = null;
        		}
        	}else{
        		if(convertView.findViewById(R.id.num_comments) == null){
        			convertView = null;
        		}
        	}
        }
        
        ViewHolder holder;
        View view;
        
        if(convertView == null) {
        	
            holder = new ViewHolder();
            if (mItem instanceof User) {

                view = inflater.inflate(R.layout.ssearch_user_grid_item, parent, false);
                holder.boostTV = (TextView) view.findViewById(R.id.boost_tv);
            } else {
                view = inflater.inflate(R.layout.ssearch_duby_gridview_item, parent, false);
                holder.numCommentsTV = (TextView) view.findViewById(R.id.num_comments);
                holder.playBut = (ImageView) view.findViewById(R.id.play_but);
            }
            holder.authorPhotoIV = (ImageView) view.findViewById(R.id.author_photo);
            holder.usernameTV = (TextView) view.findViewById(R.id.author_handle);
            holder.locationTV = (TextView) view.findViewById(R.id.author_location);
            holder.influenceTV = (TextView) view.findViewById(R.id.num_passes);
            holder.numFollowersTV = (TextView) view.findViewById(R.id.num_followers);
            

            // Sizes are applied only when a cell is inflated. A reused cell keeps the sizes it got
            // for its own type, so the type check above also keeps these sizes right.
            if (mItem instanceof User) {
                holder.dubyImageIV = (ImageView) view.findViewById(R.id.duby_image);
                ViewGroup.LayoutParams layoutParams = holder.authorPhotoIV.getLayoutParams();
                layoutParams.height = App.SCREEN_WIDTH;
                layoutParams.width = App.SCREEN_WIDTH - 10;
                holder.authorPhotoIV.setLayoutParams(layoutParams);
                

            }

            // Duby cells get a small square author photo, half of PREFERRED_LIST_ITEM_HEIGHT on
            // each side, and a duby image as tall as the screen is wide.
            if (mItem instanceof LLandingArrayAdapter.Duby) {

                ViewGroup.LayoutParams layoutParams = holder.authorPhotoIV.getLayoutParams();
                layoutParams.height = App.PREFERRED_LIST_ITEM_HEIGHT / 2;
                layoutParams.width = App.PREFERRED_LIST_ITEM_HEIGHT / 2;
                holder.authorPhotoIV.setLayoutParams(layoutParams);

                holder.dubyImageIV = (ImageView) view.findViewById(R.id.duby_image);
                layoutParams = holder.dubyImageIV.getLayoutParams();
                layoutParams.height = App.SCREEN_WIDTH;
                layoutParams.width = App.SCREEN_WIDTH - 10;
                holder.dubyImageIV.setLayoutParams(layoutParams);
            }
            
            view.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        	view = convertView;
        }
        
        if (mItem instanceof User) {
        	final User mItem2 = (User) mItem;
        	// Shared field that is overwritten on every bind, so it holds the id of the last item
        	// bound, not the item behind any given cell.
        	mDubyId = mItem2.getId();
            holder.usernameTV.setText("@" + mItem2.getUsername());
            holder.usernameTV.setOnClickListener(listener);
            holder.locationTV.setText(mItem2.getLocation());

            influence = mItem2.getInfluence() + "";
            holder.influenceTV.setText(App.parseInfluence(influence));
            // The count is left without a click handler for users, and any handler left from an
            // earlier bind is cleared.
            holder.influenceTV.setOnClickListener(null);

            holder.numFollowersTV.setText(App.parseInfluence(mItem2.getFollowers() + ""));
            // A positive boost shows as " +3" for a boost of 3; zero or less shows nothing.
            holder.boostTV.setText(mItem2.getBoost() > 0 ? " +" + mItem2.getBoost() : "");

            String authorPhoto = mItem2.getProfilePhoto();
            Logger.write("photo " + mItem2.getProfilePhoto());

            holder.authorPhotoIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DBFragmentHelper.pushProfile(context, mItem2.getId());
                }
            });
            // The placeholder is set first so a reused cell never shows the previous user's photo
            // while loading, or during scrolling when no load is started.
            holder.authorPhotoIV.setImageResource(R.drawable.user_pic_big);
            // A null URL is replaced with an empty string before it is passed to displayImage.
            if (authorPhoto==null) {
                authorPhoto = "";
            }
            if(!isScrolling){

                // Positions inside the last known visible range load without a listener. Other
                // positions pass this adapter as the listener so they fade in. Example: with
                // lastFirstVisibleItem 4 and lastVisibleItem 9, position 12 fades in and position
                // 6 does not.
                if (position >= lastFirstVisibleItem && position <= lastVisibleItem ) {
                    imageLoader.displayImage(authorPhoto, holder.authorPhotoIV, MyImageLoader.roundProfileImageOption(0));
                } else {
                    imageLoader.displayImage(authorPhoto, holder.authorPhotoIV, MyImageLoader.roundProfileImageOption(0), this);
                }

            }

            // User cells return here, so everything below binds duby cells only.
            return view;
        }
        
        final LLandingArrayAdapter.Duby mItem2 = (LLandingArrayAdapter.Duby) mItem;
        mDubyId = mItem2.getId();
        influence = mItem2.numUsersSharedTo;

        // numUsersSharedTo must hold a decimal integer string; otherwise Integer.valueOf throws.
        String influenceStr = DBUtils.getShortStringOfNumber(Integer.valueOf(influence));
        holder.influenceTV.setText(influenceStr);
        holder.influenceTV.setOnClickListener(listener);

        if (holder.numCommentsTV == null) {
            Log.d("Holder", "numCommentsTv is NULL");
        } else if (mItem2.getNumComments() == null) {
            Log.d("Holder", "mItem.getNumComments() is NULL");
        } else {
            holder.numCommentsTV.setText(mItem2.getNumComments());
        }

        holder.usernameTV.setText("@" + mItem2.getCreatorUsername());
        holder.usernameTV.setOnClickListener(listener);

        holder.locationTV.setText(mItem2.getLocation());
        
        
        holder.authorPhotoIV.setImageResource(R.drawable.user_pic_small_rounded);
        holder.authorPhotoIV.setOnClickListener(listener);

        // Hidden first so a reused cell shows the play button only for video items. The "isVideo"
        // value must be a non-null Boolean, or the unboxing throws.
        holder.playBut.setVisibility(View.GONE);
        Boolean isVideo = (Boolean) mItem2.get("isVideo");
        if (isVideo) {
            holder.playBut.setVisibility(View.VISIBLE);
        }

        holder.dubyImageIV.setOnClickListener(listener);
        holder.dubyImageIV.setImageResource(R.drawable.background_grey);

        String dubyImage = mItem2.getDubyImage();
        
        // For type 0 the duby image height is reset to the screen width on every bind. Other types
        // keep the size set when the cell was inflated.
        if(type == 0) {
        	ViewGroup.LayoutParams layoutParams = holder.dubyImageIV.getLayoutParams();
            layoutParams.height = App.SCREEN_WIDTH;
            holder.dubyImageIV.setLayoutParams(layoutParams);
        }


        // Cancels any Picasso load still pending for this reused ImageView, even while scrolling.
        // Otherwise an older item's image could arrive after the cell has been rebound.
        Picasso.with(context).cancelRequest(holder.dubyImageIV);
        if(!isScrolling){
            String url = mItem2.getCreatorPhoto();
            if (url != null) {
                imageLoader.displayImage(url, holder.authorPhotoIV, MyImageLoader.roundProfileImageOption());
            }else{
                holder.authorPhotoIV.setImageResource(R.drawable.user_pic_small_rounded);
            }

       		if(dubyImage != null && !dubyImage.isEmpty()){
    	        // Loads into a square of mImgLen on each side with centre cropping, for example
    	        // 540×540. A null or empty URL shows the placeholder instead.
    	        RequestCreator load = Picasso.with(context).load(dubyImage).tag(mPicassoTag);
    	        final int imgLen = mImgLen;
    	        load.resize(imgLen, imgLen)
    	        		.centerCrop()
    	        		.placeholder(R.drawable.profile_duby_placeholder)
            			.into(holder.dubyImageIV);
    	    }else{
    	    	holder.dubyImageIV.setImageResource(R.drawable.profile_duby_placeholder);
    	    }
        }
            
        
        
        return view;
    }

   
    /**
     * A new instance is made per bind and keeps that bind's item and position. onClick picks the
     * action from the id of the clicked view.
     */
    class MyOnClickListener implements View.OnClickListener {
        Object item;
        int position;

        public MyOnClickListener(Object item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.author_photo:
                case R.id.author_handle:
                    String creatorId = "";
                    if (item instanceof LLandingArrayAdapter.Duby) {
                        LLandingArrayAdapter.Duby duby = (LLandingArrayAdapter.Duby) item;
                        creatorId = duby.getCreatorId();
                    }else{
                        // Any item that is not a Duby is cast to User.
                        User user = (User)item;
                        creatorId = user.getId();
                    }
                    DBFragmentHelper.pushProfile(context, creatorId);
                    break;

    	        case R.id.duby_image:
    	        	List<LLandingArrayAdapter.Duby> dubies = new ArrayList<LLandingArrayAdapter.Duby>();
    	            // Only the dubies in the item list are handed to the detail screen, with the
    	            // clicked item's position among them.
    	            int dubyPosition = 0;
    	            List<Object> allItems = getItems();
    	            // dubyPosition is read before the current item is added, so it counts the
    	            // dubies before the clicked position. Example: items [User, Duby, User, Duby]
    	            // with position 3 give dubies [item 1, item 3] and dubyPosition 1.
    	            for (int i = 0; i < allItems.size(); i++) {
    	                if (i == position) {
    	                    dubyPosition = dubies.size();
    	                }
    	                if (allItems.get(i) instanceof LLandingArrayAdapter.Duby) {
    	                    dubies.add((LLandingArrayAdapter.Duby) allItems.get(i));
    	                }
    	            }
    	        	DBFragmentHelper.pushDubyDetail2(context, dubies, dubyPosition);
    	            break;    
                // Only dubies open the passers screen. User cells clear this view's handler when
                // bound.
                case R.id.num_passes:
                    if (item instanceof LLandingArrayAdapter.Duby) {
                        LLandingArrayAdapter.Duby duby = (LLandingArrayAdapter.Duby) item;
                        DBFragmentHelper.pushPassers(context, duby.id);
                    }
                    break;
                default:
                    break;
            }

        }
    }
    
    /**
     * Holds one inflated cell's views. Fields for views in the other layout stay null, and
     * timestampTV and position are not set in getView.
     */
    static class ViewHolder {
        ImageView authorPhotoIV, dubyImageIV;
        ImageView playBut;
        TextView usernameTV, locationTV;
        TextView influenceTV, boostTV, numFollowersTV, numCommentsTV;
        TextView timestampTV;
        int position;
    }
}
