/*
 * Wraps one gallery entry's JSON object and exposes its fields through getters that return a
 * default instead of throwing when the object or a key is missing. Text fields fall back to an
 * empty string, while URL-like and media fields fall back to null, so callers need to null-check
 * only the latter. The type field decides whether the entry counts as audio or video, compared
 * without regard to case.
 */
package com.nordevia.model;

import org.json.JSONObject;

public class AVGalleryItem {

    private JSONObject joGalleryItem = null;

    public AVGalleryItem(JSONObject galleryItem){
        this.joGalleryItem = galleryItem;
    }

    /**
     * Only a type of "audio", in any case, counts as music; a missing type or a null item gives
     * false.
     */
    public boolean isMusic(){
        try{
            if(joGalleryItem != null && joGalleryItem.has("type")) {
                return  joGalleryItem.getString("type").equalsIgnoreCase("audio");
            }
        }
        catch(Exception ex)
        {

        }
        return false;
    }

    public boolean isVideo(){
        try{
            if(joGalleryItem != null && joGalleryItem.has("type")) {
                return  joGalleryItem.getString("type").equalsIgnoreCase("video");
            }
        }
        catch(Exception ex)
        {

        }
        return false;
    }

    /**
     * Title and description default to "" so they can be shown directly without a null check.
     */
    public String getTitle()
    {
        try {
            if (this.joGalleryItem != null && this.joGalleryItem.has("title")) {
                return this.joGalleryItem.getString("title");
            }
        }
        catch(Exception ex)
        {

        }
        return "";
    }

    public String getDescription(){
        try{
            if(this.joGalleryItem != null && this.joGalleryItem.has("description")) {
                return joGalleryItem.getString("description");
            }
        }
        catch(Exception ex)
        {

        }
        return "";
    }

    /**
     * The icon, preview and resource URLs return null rather than "" when absent, so image or
     * media loaders must handle null.
     */
    public String getThumbnailIconURL(){
        try{
            if(this.joGalleryItem != null && this.joGalleryItem.has("icon")) {
                return joGalleryItem.getString("icon");
            }
        }
        catch(Exception ex)
        {

        }
        return null;
    }

    public String getPreviewImgURL(){
        try{
            if(this.joGalleryItem != null && this.joGalleryItem.has("preview_img")) {
                return joGalleryItem.getString("preview_img");
            }
        }
        catch(Exception ex)
        {

        }
        return null;
    }

    public String getResourceURL(){
        try{
            if(this.joGalleryItem != null && this.joGalleryItem.has("res_url")) {
                return joGalleryItem.getString("res_url");
            }
        }
        catch(Exception ex)
        {

        }
        return null;
    }


    /**
     * Strips the known watch-page and short-link prefixes and keeps the remainder as the id.
     * Example: a short link ending in "/abc123" becomes "abc123". A URL in any other form comes
     * back unchanged, and a missing yt_url gives null.
     */
    public String getYTID(){

        String ytURLStr = this.getYtURL();
        if(ytURLStr != null){
            ytURLStr = ytURLStr.replace("https://www.youtube.com/watch?v=","");
            ytURLStr = ytURLStr.replace("https://www.youtu.be/","");
            ytURLStr = ytURLStr.replace("https://youtu.be/","");
        }
        return ytURLStr;

    }

    /**
     * Unlike the getters above, this skips the has check and relies on getString throwing for a
     * missing key; the exception is printed and null is returned.
     */
    public String getYtURL() {
        try{
            if(this.joGalleryItem != null)
                return this.joGalleryItem.getString("yt_url");
        }catch(Exception ex){ex.printStackTrace();}

        return null;
    }

    /**
     * The duration is returned as the stored text; nothing here parses it into a time value.
     */
    public String getMediaTimeAsString(){
        try{
            if(this.joGalleryItem != null)
                return this.joGalleryItem.getString("duration");
        }catch(Exception ex){ex.printStackTrace();}

        return null;
    }

    public String getCreditsInfo(){
        try{
            if(this.joGalleryItem != null)
                return this.joGalleryItem.getString("credits");
        }catch(Exception ex){ex.printStackTrace();}

        return null;
    }

    public boolean isContentAvailableInCache()
    {
        return false;
    }

}
