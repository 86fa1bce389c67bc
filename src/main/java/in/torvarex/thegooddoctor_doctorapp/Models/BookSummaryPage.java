/*
 * Holds one page of a book summary, which is one of three kinds: an image page (url plus optional
 * ad), a text page (heading, body and centring flag), or a closing page built from cover, rating
 * and title. The JSON constructor picks the kind by whether "url" is present. Getters return null
 * for fields the chosen kind leaves unset, except the two flag getters, which fall back to false.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSummaryPage {

    protected String heading, summary, bookCover, rating, bookTitle, url, ad;
    protected Boolean isCenter, isLastPage;


    /**
     * A missing "sub-heading", "sub-summary" or "center" key throws JSONException, which is
     * logged, and the fields after it stay null. For example, JSON with only "sub-heading" keeps
     * the heading but has no summary and is not centred.
     */
    public BookSummaryPage(JSONObject summary){
        try {
            if(summary.has("url")){
                this.url = summary.getString("url");
                if(summary.has("ad")) {
                    this.ad = summary.getString("ad");
                }
            } else {
                this.heading = summary.getString("sub-heading");
                this.summary = summary.getString("sub-summary");
                this.isCenter = summary.getBoolean("center");
            }
        } catch (JSONException e) { Log.e("MyApp","Error exception: " + e.toString());}
    }

    /**
     * Only this constructor sets isLastPage, so pages built from JSON report false.
     */
    public BookSummaryPage(String bookCover, String rating, String bookTitle){
        this.isLastPage = true;
        this.bookCover = bookCover;
        this.rating = rating;
        this.bookTitle = bookTitle;
    }
    public String getHeading(){
        return this.heading;
    }

    public String getSummary(){ return this.summary; }
    public Boolean isLastPage(){
        return (this.isLastPage != null) ? this.isLastPage:false;}
    public String getBookCover(){ return this.bookCover; }
    public String getRating(){ return this.rating; }
    public String getBookTitle(){ return this.bookTitle; }
    public String getImgUrl(){ return this.url; }
    public String getAdUrl(){ return this.ad; }
    public Boolean hasUrl(){ return (this.url != null); }
    public Boolean isCenterAligned(){
        if(this.isCenter != null){
            return this.isCenter;
        }
        return false;
    }
}
