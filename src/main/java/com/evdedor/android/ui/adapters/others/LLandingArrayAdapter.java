/*
 * Shows Duby posts as cards in a list and hands each row's binding to a LandingViewHolder, which
 * is created once per inflated card and stored as its tag. The adapter reads from its own items
 * field rather than the base class list, so setItems changes what getCount, getItem and getView
 * see. The nested Duby class is the post model. It can be built from a DBDuby, from JSON through
 * fromJSON, or from plain strings. It keeps counts as strings and keeps the video flag, the video
 * id and the coordinates in a key-value map beside its fields.
 */
package com.evdedor.android.ui.adapters.others;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.viewholders.others.LandingViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LLandingArrayAdapter<N> extends ArrayAdapter<LLandingArrayAdapter.Duby> {
    /** The context. */
    private Activity context;
    
    /** The items. */
    private List<Duby> items;

    /**
     * Instantiates a new landing array adapter.
     *
     * @param context the context
     * @param resource the resource
     * @param arrayList the array list
     */
    public LLandingArrayAdapter(Activity context, int resource, List<N> arrayList) {
        // The same id is passed as layout and text view. getView is overridden, so the base lookup
        // of that text view is never used.
        super(context, resource, resource, (List<Duby>) arrayList);
        this.context = context;
        // The list must be an ArrayList at runtime, or this cast throws ClassCastException.
        this.items = (ArrayList<Duby>) arrayList;
    }
    
    public List<Duby> getItems() {
        return items;
    }
    
    /**
     * Only getCount, getItem and getView read this field; the base keeps the constructor's list.
     */
    public void setItems(List<Duby> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }
    
    @Override
    public Duby getItem(int position) {
        return this.items.get(position);
    }
    
    
    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        LandingViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ccard_layout, parent, false);
            // The holder is built only with a new card and travels with it as the tag, so the read
            // below works for both new and recycled cards.
            viewHolder = new LandingViewHolder(context, convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder = (LandingViewHolder) convertView.getTag();

        Duby item = items.get(position);
        // A null entry skips fillContent, so a recycled card keeps the content it showed before.
        if (item != null) {
            viewHolder.fillContent(item, position);
        }

        return convertView;
    }

    
    /**
     * Counts are strings that default to "0", and username, description and location default to
     * empty; the data map holds the values that some readers fetch by key.
     */
    public static class Duby {
        
        public String id;
        public String creator_id;
        public String creator_photo;
        public String creator_username="";
        public String creator_influence="0";
        public String duby_image;
        public String videoURL;
        
        public String description="";
        public String location="";
        public String num_comments="0";
        public String noPassCount="0";
        public String shareCount="0";
        public String numUsersSharedTo="0";
        
        public double latitude = 0;
        public double longitude = 0;
        
        /**
         * The data.
         */
        private Map<String, Object> data = new HashMap<String, Object>();

        public long createdAt;
        
        public Duby(String id){
            this.id = id;
        }
        
        public Duby(DBDuby duby){
            id = duby.id;
            // Takes createdAt.getTime() as the long value; a null createdAt throws
            // NullPointerException.
            createdAt = duby.createdAt.getTime();
            duby_image = duby.imageUrl;
            this.set("isVideo", duby.isVideo);
            this.set("dubyVideo", duby.videoUrl);
            this.creator_id = duby.createdBy.id;
            this.creator_photo = duby.createdBy.avatarUrl;
            this.creator_username = duby.createdBy.username;
            // Numbers become strings by concatenation; for example, an influence of 42 becomes
            // "42".
            this.creator_influence = duby.createdBy.influence + "";
            this.description = duby.description;
            this.location = duby.location;
            this.description = duby.description;
            this.noPassCount = duby.noPassCount+"";
            this.shareCount = duby.shareCount+"";
            this.numUsersSharedTo = duby.numUsersSharedTo+"";
            this.num_comments = duby.commentsCount+"";
            this.latitude = duby.latitude;
            this.longitude = duby.longitude;
            
            // The coordinates also go into the map, with latitude under the key "latitiude"
            // exactly as written here, matching fromJSON.
            this.set("latitiude", latitude);
            this.set("longitude", longitude);
        }
        
        /**
         * Takes the counts in the order pass, share, users-shared-to, comments. createdAt and the
         * map entries are left unset, so isVideo on such an object throws until "isVideo" is set.
         */
        public Duby(String id, String duby_image, String creator_id, String creator_photo, 
                String creator_username, String description, String creator_influence,
                String location,String noPassCount,String shareCount,String numUsersSharedTo,
                String num_comments){
            this.id = id;
            this.duby_image = duby_image;
            this.creator_id = creator_id;
            this.creator_photo = creator_photo;
            this.creator_username = creator_username;
            this.description = description;
            this.creator_influence = creator_influence;
            this.location = location;
            this.num_comments = num_comments;
            this.shareCount = shareCount;
            this.noPassCount = noPassCount;
            this.numUsersSharedTo = numUsersSharedTo;
        }
        
        public void set(String key, Object object){
            data.put(key, object);
        }
        
        public Object get(String key){
            return data.get(key);
        }
        
        public void setId(String id){
            this.id = id;
        }
        
        public String getId(){
            return id;
        }
        
        public String getCreatorId(){
            return creator_id;
        }
        
        public String getCreatorPhoto(){
            return creator_photo;
        }
        
        public String getDubyImage(){
            return duby_image;
        }
        
        /**
         * Returns null when no "dubyVideo" entry was set, as for a non-video post built by
         * fromJSON.
         */
        public String getDubyVideo(){
            return (String) get("dubyVideo");
        }
        
        public void setDubyVideo(String videoId) {
            set("dubyVideo", videoId);
        }
        
        public String getDescription() {
            return description;
        }
        
        public String getLocation() {
            return location;
        }
        
        public String getCreatorUsername() {
            return creator_username;
        }
        
        public String getNumComments() {
            return num_comments;
        }
        
        public void setCreatedAt(long createdAt){
           this.createdAt = createdAt; 
        }
        
        public long getCreatedAt(){
            return this.createdAt;
        }
        
        public boolean isVideo(){
            // Unboxes the map value, so it throws NullPointerException when "isVideo" was never
            // set, as with both String-id constructors.
            return (boolean) get("isVideo");
        }
        
        public String getCreatorInfluence() {
            return this.creator_influence;
        }

        /**
         * Every key read with getString, getBoolean, getDouble or getLong is required, and a
         * missing one throws JSONException; only commentCount is optional.
         */
        public static Duby fromJSON(JSONObject json) throws JSONException {
            String id = json.getString("id");
            String imageURL = json.getString("dubyImage");
            String creator_id = json.getString("authorId");
            String creator_photo = json.getString("authorPhoto");
            String creator_username = json.getString("authorUsername");
            String description = json.getString("description");
            String creator_influence = json.getString("authorInfluence");
            String location = json.getString("location");
            
            // The JSON passCount becomes the noPassCount field.
            String num_passes = json.getString("passCount");
            String num_shares = json.getString("shareCount");
            String num_firsts = json.getString("numUsersSharedTo");

            // Example: an object without commentCount leaves num_comments at "0" instead of
            // failing.
            String num_comments = "0";
            try{
                num_comments = json.getString("commentCount");
            } catch(JSONException e){}
            
            Duby duby = new Duby(id, 
                    imageURL, 
                    creator_id, 
                    creator_photo, 
                    creator_username, 
                    description, 
                    creator_influence, 
                    location, 
                    num_passes, 
                    num_shares,
                    num_firsts,
                    num_comments);

            duby.set("isVideo", json.getBoolean("isVideo"));
            // dubyVideo is read only for videos, so JSON for a non-video post may omit it.
            if (json.getBoolean("isVideo")){
                duby.set("dubyVideo", json.getString("dubyVideo"));
            }
            
            duby.set("latitiude", json.getDouble("latitude"));
            duby.set("longitude", json.getDouble("longitude"));
            
            // Latitude and longitude are stored twice, in the map and in the fields, and both
            // copies come from the same JSON values.
            duby.latitude = json.getDouble("latitude");
            duby.longitude = json.getDouble("longitude");

            duby.setCreatedAt(json.getLong("createdAt"));
            
            return duby;
        }
        
    }
}
