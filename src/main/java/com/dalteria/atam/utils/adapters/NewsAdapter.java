/*
 * Keeps the category list read once in the constructor and, for each bound row, reads the "new" id
 * list from preferences and the row's category ids from DatabaseManager, so both of those show
 * their current values whenever a row is bound again. The info line joins the matched category
 * names with the formatted date into one string resource, and the caller's list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.dalteria.atam.utils.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.dao.Category;
import com.dalteria.atam.dao.News;
import com.dalteria.atam.utils.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * One row per stored news: the "new" mark (ids in SharedPreference's new list), title, category
 * names with the date, and the text. Row taps are handled by the caller (ItemClickSupport).
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<News> newsList;
    private List<Category> categories;
    private Context context;
    /**
     * One formatter per adapter gives a four-digit year and 24-hour time in the device's locale;
     * it is used only from binds on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    public NewsAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
        // The categories stored at start-up name the category ids of each news.
        this.categories = DatabaseManager.getAllCategories();
    }

    /**
     * The row is inflated against the parent for its layout params, with attachToRoot false,
     * because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        News news = newsList.get(position);

        // Read on every bind; a null list means nothing was ever stored and leaves every row
        // without the mark.
        List<Long> newIds = SharedPreference.getNewsNew();
        // contains compares with equals, so the id matches by value, not by identity.
        holder.newMark.setVisibility(newIds != null && newIds.contains(news.getId()) ? View.VISIBLE : View.GONE);
        holder.title.setText(news.getTitle());
        // Dates are epoch seconds.
        holder.info.setText(context.getString(R.string.news_info, categoryNames(news.getId()),
                dateFormat.format(new Date(TimeUnit.SECONDS.toMillis(news.getDate())))));
        holder.description.setText(news.getDescription());
    }

    /**
     * Names come out in the order of the cached categories, not of the news's ids: with categories
     * 1, 2, 3 and ids [3, 2] the result lists 2 before 3. Ids with no cached category are left
     * out, and no match gives an empty string.
     */
    private String categoryNames(Long newsId) {
        List<String> names = new ArrayList<>();
        List<Long> ids = DatabaseManager.getCategoriesOfNews(newsId);
        if (categories != null) {
            for (Category category : categories) {
                if (ids.contains(category.getId()))
                    names.add(category.getName());
            }
        }
        return TextUtils.join(", ", names);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Each view is looked up once per created row, so a bind only sets text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView newMark;
        public TextView title;
        public TextView info;
        public TextView description;

        public ViewHolder(View itemView) {
            super(itemView);
            newMark = (TextView) itemView.findViewById(R.id.news_new);
            title = (TextView) itemView.findViewById(R.id.news_title);
            info = (TextView) itemView.findViewById(R.id.news_info);
            description = (TextView) itemView.findViewById(R.id.news_description);
        }
    }
}
