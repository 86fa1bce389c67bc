/*
 * Carries a book's title and author for a list row. setViewAsBookView fills both and sets the only
 * view type; before that call getViewType returns 0.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

public class BookViewModel {
    private String bookTitle, author;
    private int viewType;

    public static class ViewTypes {
        public static final int BOOK_OBJECT = 1;
    }

    public int getViewType(){
        return viewType;
    }

    public void setViewAsBookView(String bookTitle, String author){
        this.bookTitle = bookTitle;
        this.author = author;
        this.viewType = ViewTypes.BOOK_OBJECT;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getAuthor() {
        return author;
    }
}
