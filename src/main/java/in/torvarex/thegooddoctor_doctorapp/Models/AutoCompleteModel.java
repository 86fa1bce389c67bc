/*
 * Wraps one entry for a suggestion list that mixes medicine rows with two kinds of plain text
 * rows. Each setViewAs method stores its payload together with the matching view type, so callers
 * check getViewType first and then use the getter for that kind.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

public class AutoCompleteModel {
    private ConsultMedicine medicine;
    private String text;
    private int viewType;

    public static class ViewTypes {
        public static final int MEDICINES_LIST_VIEW = 1;
        public static final int INSTRUCTIONS_LIST_VIEW = 2;
        public static final int DURATION_UNIT_LIST_VIEW = 3;

    }

    public void setViewAsConsultMedicine(ConsultMedicine medicine){
        this.medicine = medicine;
        this.viewType = ViewTypes.MEDICINES_LIST_VIEW;
    }

    public void setViewAsInstruction(String text){
        this.text = text;
        this.viewType = ViewTypes.INSTRUCTIONS_LIST_VIEW;
    }

    /**
     * Shares the text field with setViewAsInstruction, so only the view type tells a duration row
     * from an instruction row.
     */
    public void setViewAsDuration(String text){
        this.text = text;
        this.viewType = ViewTypes.DURATION_UNIT_LIST_VIEW;
    }

    public ConsultMedicine getMedicine() {
        return medicine;
    }

    public String getText() {
        return text;
    }

    public int getViewType(){
        return viewType;
    }
}
