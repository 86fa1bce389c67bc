/*
 * Shows a list of books in a RecyclerView, each row giving a title and an author. Each row's model
 * supplies its view type through getItemViewType, RecyclerView passes that type to
 * onCreateViewHolder to inflate a book row, and onBindViewHolder fills the row from the model at
 * the same position.
 */
package in.torvarex.thegooddoctor_doctorapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.torvarex.thegooddoctor_doctorapp.Models.BookViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.ArrayList;

public class BookRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    ArrayList<BookViewModel> viewModels;

    public BookRecyclerViewAdapter(Context context, ArrayList<BookViewModel> viewModels) {
        Log.d("MyAppRecycle", "init BookRecyclerViewAdapter");
        this.mContext = context;
        this.viewModels = viewModels;
    }

    /**
     * Replaces the backing list without notifying the RecyclerView; the count and rows change only
     * on the next layout pass or notify call.
     */
    public void updateViewModels(ArrayList<BookViewModel> viewModels) {
        this.viewModels = viewModels;
    }

    public class BookItemViewHolder extends RecyclerView.ViewHolder {

        public TextView bookTitle;
        public TextView author;

        public BookItemViewHolder(View view) {
            super(view);
            bookTitle = view.findViewById(R.id.book_title);
            author = view.findViewById(R.id.author);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("MyAppRecycle", "onCreateViewHolder. called");
        View view;
        // Only BOOK_OBJECT is mapped to a layout; any other view type falls through to the final
        // return and gets no holder.
        switch (viewType) {
            // Book
            case BookViewModel.ViewTypes.BOOK_OBJECT:
                Log.d("MyAppRecycle", "onCreateViewHolder. viewType: "+viewType);
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book2, parent, false);
                return new BookItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("MyAppRecycle", "onBindViewHolder called");
        BookViewModel bookViewModel = viewModels.get(position);

        // The bind repeats the view-type check so the cast below only meets holders created for
        // BOOK_OBJECT; rows of any other type are left unfilled.
        if (bookViewModel.getViewType() == BookViewModel.ViewTypes.BOOK_OBJECT) {
            Log.d("MyAppRecycle", "onBindViewHolder. position: " + position);

            // Book
            BookItemViewHolder viewHolder = (BookItemViewHolder) holder;
            String bookTitle = bookViewModel.getBookTitle();
            String bookAuthor = bookViewModel.getAuthor();

            viewHolder.bookTitle.setText(bookTitle);
            viewHolder.author.setText(bookAuthor);

        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("MyAppRecycle", "getItemViewType. type: "+viewModels.get(position).getViewType());
        return viewModels.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        Log.d("MyAppRecycle", "getItemCount. count: "+viewModels.size());
        return viewModels.size();
    }
}
