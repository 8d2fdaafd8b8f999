/*
 * Keeps search history strings in the private SharedPreferences file "search_history", one entry
 * per search, keyed by its save time in milliseconds. save drops older entries with the same text
 * before adding a new key. loadHistory sorts the keys, hands the newest maxCount entries to the
 * listener newest first, and prunes the file down to those when it holds more. A single
 * process-wide instance holds the application context.
 */
package com.taltevik.b2c.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevik.b2c.model.SearchHistoryModel;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class SearchHistoryManager {

    private static final String TAG = SearchHistoryManager.class.getSimpleName();

    private Context context;
    private HistoryListener listener;

    private int maxCount = 20;

    private static SearchHistoryManager instance;


    private SearchHistoryManager(Context context, int maxCount) {
        this.context = context.getApplicationContext();
        this.maxCount = maxCount;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context and
     * maxCount.
     */
    public static synchronized SearchHistoryManager getInstance(Context context, int maxCount) {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchHistoryManager(context, maxCount);
                }
            }
        }
        return instance;
    }

    // 保存搜索历史记录（先删除内容相同的旧记录）
    public void save(String content) {
        if (!StringUtils.isEmpty(content)) {
            Map<String, ?> allData = getAll();
            // Every entry with equal text is removed, so each text is stored at most once after
            // saving.
            for (Map.Entry<String, ?> entry : allData.entrySet()) {
                if (content.equals(entry.getValue())) {
                    remove(entry.getKey());
                }
            }
            Logger.logVerbose(TAG, "save:" + content);
            // Two saves within the same millisecond get the same key, so the later overwrites the
            // earlier.
            put(newKey(), content);
        }
    }



    // 删除搜索历史记录
    public void remove(String key) {
        SharedPreferences shared = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.remove(key);
        edit.apply();
    }




    // 删除所有搜索历史记录
    public void clear() {
        SharedPreferences shared = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.clear();
        edit.apply();
    }

    private String newKey() {
        return "" + System.currentTimeMillis();
    }


    /**
     * 加载历史纪录
     */
    public void loadHistory() {
        ArrayList<SearchHistoryModel> beans = new ArrayList<>();
        Map<String, ?> allData = getAll();
        Object[] keys = allData.keySet().toArray();
        // Keys are sorted as strings, which matches time order while all millisecond stamps have
        // the same number of digits.
        Arrays.sort(keys);
        int num = keys.length; // 全部历史记录长度

        if (num > maxCount) {
            num = maxCount;
        }

        // Walks back from the end of the sorted keys: with 25 keys and maxCount 20, i runs 1..20
        // and picks keys[24] down to keys[5], newest first. Values are cast to String, so every
        // stored value must be a string.
        for (int i = 1; i <= num; i++) {
            String key = (String) keys[keys.length - i];
            beans.add(new SearchHistoryModel(key, (String) allData.get(key)));
        }

        // Clearing and rewriting only the kept entries removes the older ones from storage as
        // well.
        if (keys.length > maxCount) {
            clear(); // 删除历史记录
            saveAll(beans);
        }
        // Without a listener the list is still built and trimmed but not delivered.
        if (listener != null) {
            listener.onLoaded(beans);
        }
    }

    /**
     * 得到所有数值
     */
    public Map<String, ?> getAll() {
        SharedPreferences shared = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        return shared.getAll();
    }

    /**
     * 保存一条搜索历史记录
     */
    public void put(String pkgName, String content) {
        SharedPreferences history = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = history.edit();
        editor.putString(pkgName, content);
        editor.apply();
    }

    private void saveAll(ArrayList<SearchHistoryModel> data) {
        SharedPreferences history = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = history.edit();
        for (int i = 0; i < data.size(); i++) {
            editor.putString(data.get(i).getKey(), data.get(i).getContent());
        }
        editor.apply();

    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    public interface HistoryListener {
        void onLoaded(ArrayList<SearchHistoryModel> date);
    }
}
