/*
 * Holds one book as a serializable record: English and Hindi titles, authors and timings, two JSON
 * summaries, store links, categories and the corporates allowed to see it. Its methods answer
 * questions about one book, such as whether it matches a user's preferences, is allowed for a
 * corporate, matches search text or is free. For the English summary it also works out where ads
 * fall among the summary pages.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookModel implements Serializable {
    protected String objectId, bookTitle, description, author, authorDescription, time, price, audioUrl, rating, flipkart,
            titleHindi, authorHindi, authorDescriptionHindi, timeHindi, amazon, bookClass;
    protected JSONObject summary, summaryHindi;
    protected ArrayList<String> categories, corporates;
    protected Date createdAt;
    protected Boolean isHighlighted, audioPresent, hindiPresent;

    public String getBookClass() {
        return this.bookClass;
    }
    public String getObjectId(){ return this.objectId; }
    public String getTitle(){
        return this.bookTitle;
    }
    public String getDescription(){
        return this.description;
    }
    public String getAuthor(){
        return this.author;
    }
    public String getAuthorDescription(){ return this.authorDescription; }

    public Date getCreatedAt(){ return this.createdAt; }
    public String getTime(){
        return this.time;
    }
    public String getPrice(){
        return this.price;
    }
    public ArrayList<String> getCategories(){ return this.categories; }
    /**
     * True when the two lists share at least one entry. A null on either side gives false, and so
     * does an empty list on either side, because disjoint then returns true.
     */
    public Boolean matchesPreferences(ArrayList<String> preferences){
        if(this.categories == null || preferences == null){
            return false;
        }
        return !Collections.disjoint(preferences, this.categories);
    }
    /**
     * Returns a fresh empty list instead of null so callers can loop without a null check; that
     * empty list is not stored back.
     */
    public ArrayList<String> getCorporates(){
        return (this.corporates != null) ? this.corporates : new ArrayList<>();
    }
    /**
     * These flag getters return the boxed field as it is, so they can return null and throw if
     * unboxed straight into a boolean.
     */
    public Boolean isHighlighted(){ return isHighlighted; }
    /**
     * Matches by substring: the argument must contain one of the stored entries, e.g. "acme-india"
     * matches a stored "acme". The list is fetched through getCorporates on each step, so a null
     * list just yields false.
     */
    public Boolean isCorporateAllowed(String corporate){
        if(corporate == null) return false;
        for(int i=0;i<this.getCorporates().size();i++){
            if(corporate.contains(this.getCorporates().get(i))) return true;
        }
        return false;
    }
    /**
     * Case-insensitive substring search over title, author and description, each skipped when
     * null. input must not be null, since toUpperCase is called on it first.
     */
    public Boolean hasSearchText(String input){
        input = input.toUpperCase();
        return (this.bookTitle != null && this.bookTitle.toUpperCase().contains(input)) ||
                (this.author != null && this.author.toUpperCase().contains(input)) ||
                (this.description != null && this.description.toUpperCase().contains(input));
    }

    /**
     * Free means no price is set at all; any non-null price string counts as paid.
     */
    public Boolean isFree(){
        if(this.price != null){
            return false;
        }
        return true;
    }
    public Boolean isHindiPresent(){ return this.hindiPresent; }
    /**
     * isHindi is a boxed Boolean, so passing null throws on unboxing.
     */
    public JSONObject getSummary(Boolean isHindi){
        if(isHindi){
            return this.summaryHindi;
        }
        return this.summary;
    }

    public JSONObject getSummaryHindi(){
        return this.summaryHindi;
    }
    public String getHindiTitle(){ return this.titleHindi; }

    public String getHindiAuthor(){ return this.authorHindi; }
    public String getHindiAuthorDescription(){ return this.authorDescriptionHindi; }
    public String getTimeInHindi(){ return this.timeHindi; }
    /**
     * A missing rating becomes an empty string so display code can use it directly.
     */
    public String getRating(){ return (this.rating == null) ? "" : this.rating; }
    public String getAudioUrl(){
        return this.audioUrl;
    }
    public String getFlipkart(){
        return this.flipkart;
    }
    public String getAmazon(){ return this.amazon; }
    public Boolean isAudioPresent(){ return this.audioPresent; }

    /**
     * Returns indexes into the English summary's "content" array; throws JSONException if that
     * array is missing. Up to 20 entries gives two positions at thirds, more gives three at
     * quarters, truncated by integer division: 12 entries gives 4 and 8, and 30 gives 7, 15 and
     * 22.
     */
    public ArrayList<Integer> getAdPositions() throws JSONException {
        int contentLength = this.summary.getJSONArray("content").length();
        ArrayList<Integer> adPositions = new ArrayList<>();
        if(contentLength <= 20){
            adPositions.add(contentLength*1/3);
            adPositions.add(contentLength*2/3);
        } else {
            adPositions.add(contentLength/4);
            adPositions.add(2*contentLength/4);
            adPositions.add(3*contentLength/4);
        }
        return adPositions;
    }

}
