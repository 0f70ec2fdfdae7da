/*
 * Adapts a list of dubies into profile grid cells that share one layout, reusing cells through a
 * ViewHolder. Each bind shows an abbreviated pass count and, when the image URL is empty, a
 * description snippet. It also toggles the play button for videos and the menu button for dubies
 * created by the logged-in user. boundPositions records positions whose image was requested while
 * the outside-set isScrolling flag was false. Recorded positions load their image through Picasso
 * on every later bind, while new ones show a default drawable until a non-scrolling bind loads
 * them.
 */
package com.evdedor.android.ui.adapters.others;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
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
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter.Duby;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UUserProfileDubiesAdapter<N> extends android.widget.BaseAdapter implements ImageLoadingListener{

    LayoutInflater inflater;
    private Activity context;
    private String mPicassoTag;
    private List<Duby> items;
    private String loggedInUserId;


    public int firstVisibleItem, lastVisibleItem, visibleItemCount;
    public boolean isScrolling = false;
    private String influence;
    private String mDubyId;
    private View m_convertview;
    private ViewGroup m_parent;
    private View playBut;
    MyImageLoader imageLoader;
    DecimalFormat df = new DecimalFormat("#.#");
    public int lastFirstVisibleItem = 0;
    // Positions whose image has already been requested once
    Map<Integer, String> boundPositions = new HashMap<Integer, String>();

    boolean isOwner = false;

    static class ViewHolder {
        ImageView dubyImage;
        ImageView menuBut;
        ImageView playBut;
        TextView influence;
        TextView discription;
        boolean isNull = true;
    }



    /**
     * The context must be a DBBaseActivity and items an ArrayList whose elements are Duby, since
     * getView treats them that way whatever N is. A current user must exist when this runs,
     * because its id is read here and kept to decide ownership.
     */
    public UUserProfileDubiesAdapter(Activity context, List<N> items) {
    	this.context = context;
    	mPicassoTag = ((DBBaseActivity)context).picassoTag;
        inflater = LayoutInflater.from(this.context);
        this.items = (ArrayList) items;
        imageLoader = new MyImageLoader(context);
        loggedInUserId = DBUser.getCurUser().id;

    }

    public List<Duby> getItems() {
        return items;
    }

    public void setItems(List<Duby> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Duby getItem(int position) {
        return items.get(position);
    }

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
     * Fades the loaded view's alpha from 0 to 1 over 200 ms.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
        if (loadedImage!=null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f,1.0f);

            animator.setDuration(200);
            animator.start();
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Duby mItem = items.get(position);
        ViewHolder holder;
        View view;

        if(convertView == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.profile_duby_gv_item, parent, false);

            holder.influence = (TextView) view.findViewById(R.id.num_passes);
            holder.dubyImage = (ImageView) view.findViewById(R.id.duby_image);
            holder.playBut = (ImageView) view.findViewById(R.id.play_but);
            holder.discription = (TextView) view.findViewById(R.id.duby_description);
            holder.isNull = true;
            holder.menuBut = (ImageView) view.findViewById(R.id.menu_but);


            view.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
            // Set true when a cell is inflated and false when it is reused.
            holder.isNull = false;
            view = convertView;
        }

        mDubyId = mItem.getId();

        influence = mItem.numUsersSharedTo;
        // Counts above 1000 become thousands with at most one decimal: 1500 gives "1.5k" and 12000
        // gives "12k", while 1000 stays "1000". Text that does not parse is shown unchanged.
        try {
            long infl = Integer.valueOf(influence);
            if (infl > 1000) {
                influence = df.format((float) infl / 1000) + "k";
            }
        } catch (Exception ignored) {

        }
        holder.influence.setText(influence);

        ViewGroup.LayoutParams layoutParams = holder.dubyImage.getLayoutParams();
        // Reapplied on every bind, so each image is twice PREFERRED_LIST_ITEM_HEIGHT tall.
        layoutParams.height = App.PREFERRED_LIST_ITEM_HEIGHT * 2;
        holder.dubyImage.setLayoutParams(layoutParams);
        String dubyImage = mItem.getDubyImage();
        // The description must be non-null. It is shown, cut to 35 characters, only when the image
        // URL is exactly empty; a 50-character description shows its first 35.
        int length = mItem.getDescription().length();
        holder.discription.setText("".equals(dubyImage) ? mItem.getDescription().substring(0, (length > 35 ? 35 : length)) : "");


        holder.playBut.setVisibility(View.GONE);
        Boolean isVideo = (Boolean)mItem.get("isVideo");

        if(isVideo)
            holder.playBut.setVisibility(View.VISIBLE);


        // Cancels the reused view's pending request before picking what to show.
        Picasso.with(context).cancelRequest(holder.dubyImage);
        // A recorded position loads its image straight away, even while scrolling. A new position
        // shows the default drawable until a non-scrolling bind loads it.
        if(boundPositions.get(position)!=null) {
            Logger.write("is not new......." + position);
            if (!"".equals(dubyImage)) Picasso.with(context).load(dubyImage).tag(mPicassoTag).into(holder.dubyImage);
            else holder.dubyImage.setImageResource(R.drawable.duby);
        }else{
            holder.dubyImage.setImageResource(R.drawable.duby);
            Logger.write("is new......." + position);
        }


        // getCreatorId must be non-null. The button is set again in the block below when that
        // block runs.
        holder.menuBut.setVisibility(mItem.getCreatorId().equals(loggedInUserId) ? View.VISIBLE : View.GONE);
        // In this block the request started above is cancelled and started again, and a null URL
        // skips loading altogether.
        if(!(dubyImage == null) && !(isScrolling)) {
            holder.dubyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (isVideo)
                holder.playBut.setVisibility(View.VISIBLE);

        	Picasso.with(context).cancelRequest(holder.dubyImage);
        	if (!"".equals(dubyImage)) Picasso.with(context).load(dubyImage).tag(mPicassoTag).into(holder.dubyImage);
            final Duby mItem2 = mItem;

            if(mItem2.getCreatorId().equals(loggedInUserId)){
                isOwner = true;
                holder.menuBut.setVisibility(View.VISIBLE);
                holder.menuBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            }else{
                holder.menuBut.setVisibility(View.GONE);
                isOwner = false;
            }

            // Only the key's presence matters; the empty-string value just makes get return
            // non-null.
            boundPositions.put(position, "");
        }

        return view;
    }
}
