package com.dalteria.atam.mainFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DaoSession;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.NewsCategoryDao;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.apiCommunication.services.news.news.NewsInteractor;
import com.dalteria.atam.apiCommunication.services.news.news.OnNewsReadyCallback;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.News;
import com.dalteria.atam.dao.NewsCategory;
import com.dalteria.atam.model.NewsWithCategories;
import com.dalteria.atam.utils.RecyclerViewUtils.DividerItemDecoration;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.adapters.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * News section of MainActivity: the stored news, newest first, after the ones published since the
 * last update date have been fetched and stored. News not yet read are marked new and counted by
 * the drawer's badge; tapping one marks it read.
 */
public class NewsFragment extends Fragment implements OnNewsReadyCallback.OnNewsReady {

    private List<News> newsList = new ArrayList<>();
    private NewsAdapter adapter;
    private RecyclerView recycler;
    private View emptyTxt;

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.news_menu));

        recycler = (RecyclerView) rootView.findViewById(R.id.news_list);
        emptyTxt = rootView.findViewById(R.id.news_empty);
        setupRecycler();
        showStoredNews();

        // Without a stored date (first time, or after a database upgrade) every news is fetched.
        new NewsInteractor().getNews(this, SharedPreference.readFromSharedPreferencesByKey(Constant.LAST_UPDATE_DATE_NEWS));

        return rootView;
    }

    private void setupRecycler() {
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        adapter = new NewsAdapter(getContext(), newsList);
        recycler.setAdapter(adapter);

        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Long id = newsList.get(position).getId();
                SharedPreference.addNews(id);
                SharedPreference.removeNewsNew(id);
                adapter.notifyItemChanged(position);
                countNewNews();
            }
        });
    }

    private void showStoredNews() {
        newsList.clear();
        List<News> stored = new DatabaseManager().listNews(null);
        if (stored != null)
            newsList.addAll(stored);
        adapter.notifyDataSetChanged();
        emptyTxt.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);
        countNewNews();
    }

    /**
     * The badge counts the listed news still marked new. The counter has no decrement, so it is
     * reset and counted up again.
     */
    private void countNewNews() {
        countNewNews(newsList);
        RecyclerView drawerList = (RecyclerView) getActivity().findViewById(R.id.drawer_list);
        drawerList.getAdapter().notifyDataSetChanged();
    }

    private static void countNewNews(List<News> newsList) {
        SharedPreference.resetNewsCounter();
        List<Long> newIds = SharedPreference.getNewsNew();
        for (News news : newsList) {
            if (newIds != null && newIds.contains(news.getId()))
                SharedPreference.updateNewsCounter();
        }
    }

    @Override
    public void onNewsSuccess(List<NewsWithCategories> news) {
        storeNews(news);
        // The callback can arrive after the user has left the section; the news are stored anyway.
        if (isAdded())
            showStoredNews();
    }

    /**
     * Stores fetched news, marks the unread ones new and counts them for the drawer's badge. Used
     * by this section and by MainActivity when it starts.
     */
    public static void storeNews(List<NewsWithCategories> news) {
        DatabaseManager databaseManager = new DatabaseManager();
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<Long> readIds = SharedPreference.getNewsRead();
        Long lastUpdateDate = null;
        for (NewsWithCategories item : news) {
            databaseManager.insertOrUpdateNews(new News(item.getId(), item.getTitle(), item.getDescription(), item.getDate(), item.getStatus()));
            // A news sent again replaces its category links.
            daoSession.getNewsCategoryDao().queryBuilder()
                    .where(NewsCategoryDao.Properties.NewsId.eq(item.getId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            if (item.getCategories() != null) {
                for (Long categoryId : item.getCategories()) {
                    daoSession.getNewsCategoryDao().insert(new NewsCategory(null, item.getId(), categoryId));
                }
            }
            if (!"deleted".equals(item.getStatus()) && (readIds == null || !readIds.contains(item.getId())))
                SharedPreference.addNewsNew(item.getId());
            if (lastUpdateDate == null || item.getDate() > lastUpdateDate)
                lastUpdateDate = item.getDate();
        }
        daoSession.clear();
        DatabaseManager.dropNewsDeleted();
        // The next fetch asks only for news dated after the newest one received.
        if (lastUpdateDate != null)
            SharedPreference.addToSharedPreferencesByKey(Constant.LAST_UPDATE_DATE_NEWS, String.valueOf(lastUpdateDate));
        List<News> stored = databaseManager.listNews(null);
        if (stored != null)
            countNewNews(stored);
    }

    @Override
    public void onNewsServiceError(String errorMessage) {
        // The stored news stay listed.
    }
}
