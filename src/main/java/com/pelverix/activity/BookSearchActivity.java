/*
 * Searches the book store and moves the screen between three panels: hot keywords plus history,
 * name suggestions, and results. onCreate wires four adapters and their tap listeners, shows the
 * stored history, fetches the hot keywords and, if the intent carries keywords, searches at once.
 * Typing goes through suggest, while taps, the go button and the keyboard action go through
 * search. search rewrites the input itself, so it lowers the shared typing flag around that write
 * to keep suggest from running. The history is a JSON array of strings in SharedPreferences, and
 * saveHistory rewrites it on every search.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.SearchAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.LenovoHolder;
import com.pelverix.holder.NewSearchHolder;
import com.pelverix.holder.SearchHistoryHolder;
import com.pelverix.holder.SearchHolder;
import com.pelverix.model.Book;
import com.pelverix.model.LenovoAddressItem;
import com.pelverix.model.StringItem;

import java.util.ArrayList;
import java.util.List;

import api.BookService;
import api.UserApi;
import roboguice.inject.InjectView;

/**
 * The book search screen; opened with keywords it searches for them at once. Before typing it shows the hot
 * keywords and the search history (kept on the device, newest first); while typing, the book names that match;
 * after a search, the books found. Tapping a keyword, a history entry or a suggestion searches for it; tapping a
 * book opens its details.
 */
public class BookSearchActivity extends SupperActivity {

    /**
     * SharedPreferences file that holds the history under KEY_HISTORY as a JSON array of strings.
     */
    private static final String PREFS_NAME = "book_search";

    private static final String KEY_HISTORY = "history";

    /**
     * Upper bound on stored keywords; saveHistory trims from the oldest end, so an eleventh
     * distinct search drops the oldest entry.
     */
    private static final int HISTORY_SIZE = 10;

    /** The source named above the results. */
    private static final String RESULT_SOURCE = "书城";

    @Inject
    UserApi userApi;

    @Inject
    BookService bookService;

    @InjectView(R.id.act_book_search_input)
    EditText inputView;

    @InjectView(R.id.act_book_search_go)
    TextView goView;

    @InjectView(R.id.act_book_search_home)
    View homeView;

    @InjectView(R.id.act_book_search_hot)
    GridView hotView;

    @InjectView(R.id.act_book_search_history)
    ListView historyView;

    @InjectView(R.id.act_book_search_suggest)
    ListView suggestView;

    @InjectView(R.id.act_book_search_result)
    ListView resultView;

    private SearchAdapter<StringItem> hotAdapter;

    private SearchAdapter<StringItem> historyAdapter;

    private SearchAdapter<StringItem> suggestAdapter;

    private SearchAdapter<AdapterEntity> resultAdapter;

    /** False while the screen itself puts a searched keyword into the input, so that it asks for no suggestions. */
    private boolean typing = true;

    /**
     * Without a keywords extra the screen opens on the home panel, showing the hot keywords and
     * the history.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BookSearchActivity.class);
    }

    /**
     * onCreate reads this extra; a null, empty or whitespace-only value starts no search.
     */
    public static Intent createSearchIntent(Context context, String keywords) {
        Intent intent = createIntent(context);
        intent.putExtra("keywords", keywords);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_search;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("搜索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The four adapters differ only in row layout and holder; the first three hold StringItem
        // rows, while the result adapter mixes a header, books or a not-found message.
        hotAdapter = new SearchAdapter<StringItem>(this, R.layout.item_book_search) {
            @Override
            protected BaseViewHolder<StringItem, Void> createHolder(View view, Context context) {
                return new SearchHolder(view, context);
            }
        };
        historyAdapter = new SearchAdapter<StringItem>(this, R.layout.item_book_search_history) {
            @Override
            protected BaseViewHolder<StringItem, Void> createHolder(View view, Context context) {
                return new SearchHistoryHolder(view, context);
            }
        };
        suggestAdapter = new SearchAdapter<StringItem>(this, R.layout.item_book_search_new) {
            @Override
            protected BaseViewHolder<StringItem, Void> createHolder(View view, Context context) {
                return new NewSearchHolder(view, context);
            }
        };
        resultAdapter = new SearchAdapter<AdapterEntity>(this, R.layout.item_book_search_lenovo) {
            @Override
            protected BaseViewHolder<AdapterEntity, Void> createHolder(View view, Context context) {
                return new LenovoHolder(view, context);
            }
        };
        hotView.setAdapter(hotAdapter);
        historyView.setAdapter(historyAdapter);
        suggestView.setAdapter(suggestAdapter);
        resultView.setAdapter(resultAdapter);

        // Shared by the three StringItem lists; the cast holds because those adapters are only
        // ever filled through toItems.
        AdapterView.OnItemClickListener searchTapped = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(((StringItem) parent.getItemAtPosition(position)).getStr());
            }
        };
        hotView.setOnItemClickListener(searchTapped);
        historyView.setOnItemClickListener(searchTapped);
        suggestView.setOnItemClickListener(searchTapped);
        resultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result list also holds the LenovoAddressItem header and the not-found
                // StringItem; only Book rows open details, and taps on the rest are ignored.
                Object row = parent.getItemAtPosition(position);
                if (row instanceof Book) {
                    BookDetailsActivity.open((Book) row, BookSearchActivity.this);
                }
            }
        });
        goView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(inputView.getText().toString());
            }
        });
        // Every editor action searches, whatever actionId it carries, and returning true consumes
        // it; search itself ignores blank input.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(inputView.getText().toString());
                return true;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // typing is false only while search writes the keyword into the input, so that
                // write does not switch the screen from the results back to suggestions.
                if (typing) {
                    suggest(s.toString().trim());
                }
            }
        });

        // The stored history shows first and the hot keywords arrive later; an intent search then
        // replaces the home panel with the results.
        historyAdapter.setItems(toItems(loadHistory()));
        loadHotKeys();
        String keywords = getIntent().getStringExtra("keywords");
        if (keywords != null && keywords.trim().length() > 0) {
            search(keywords);
        }
    }

    /** Shows one of the three panels: the keywords and history, the suggestions, or the results. */
    private void showPanel(View panel) {
        // Exactly one panel stays visible; passing any other view hides all three.
        homeView.setVisibility(panel == homeView ? View.VISIBLE : View.GONE);
        suggestView.setVisibility(panel == suggestView ? View.VISIBLE : View.GONE);
        resultView.setVisibility(panel == resultView ? View.VISIBLE : View.GONE);
    }

    private void loadHotKeys() {
        new BaseTask<List<String>>(this) {
            @Override
            public List<String> call() throws Exception {
                // The hot keywords arrive as JSON text and are parsed into a list of strings; a
                // null list leaves the grid empty through toItems.
                return GsonUtil.getGson().fromJson(userApi.getSearchHotKeys(), new TypeToken<List<String>>() {}.getType());
            }

            @Override
            protected boolean showLoading() {
                // Like suggest, this overrides showLoading to false; only search keeps BaseTask's
                // default.
                return false;
            }

            @Override
            protected void onSuccess(List<String> keys) throws Exception {
                hotAdapter.setItems(toItems(keys));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A failure is only logged, and the hot-keyword grid stays empty.
                LogUtil.e(tag, "no hot keywords: " + e, e);
            }
        }.execute();
    }

    /** Shows the book names matching what was typed; an empty input goes back to the keywords and history. */
    private void suggest(final String words) {
        // words is already trimmed by afterTextChanged, so input made only of spaces returns to
        // the home panel.
        if (words.length() == 0) {
            showPanel(homeView);
            return;
        }
        // The panel switches before the request answers, so the previous suggestions stay visible
        // until the new list replaces them.
        showPanel(suggestView);
        new BaseTask<List<String>>(this) {
            @Override
            public List<String> call() throws Exception {
                return userApi.searchBookName(words);
            }

            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            protected void onSuccess(List<String> names) throws Exception {
                // an answer for an older input is dropped
                if (words.equals(inputView.getText().toString().trim())) {
                    // Example: requests for "a" and then "ab" both run; if the "a" answer comes
                    // last, the input reads "ab" and that list is discarded.
                    suggestAdapter.setItems(toItems(names));
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                LogUtil.e(tag, "no suggestions: " + e, e);
            }
        }.execute();
    }

    /** Searches the books for the keyword, keeps it in the history and shows what is found. */
    private void search(String keyword) {
        // The trimmed keyword feeds the input, the history and the request alike; a blank keyword
        // changes nothing.
        final String words = keyword.trim();
        if (words.length() == 0) {
            return;
        }
        // typing must be lowered before setText and raised after it, because the watcher fires
        // during setText; setSelection puts the cursor after the keyword.
        typing = false;
        inputView.setText(words);
        inputView.setSelection(words.length());
        typing = true;
        // The keyword is saved before the request, so searches that find nothing or fail still
        // enter the history.
        saveHistory(words);
        // Clearing first keeps the previous query's books from showing while this request runs.
        resultAdapter.setItems(new ArrayList<AdapterEntity>());
        showPanel(resultView);
        new BaseTask<List<Book>>(this) {
            @Override
            public List<Book> call() throws Exception {
                // Only page 1 is ever requested, and no further pages are loaded.
                return bookService.searchBooks(words, 1);
            }

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                List<AdapterEntity> rows = new ArrayList<AdapterEntity>();
                // A null or empty answer gives a single message row; tapping it does nothing
                // because it is not a Book.
                if (books == null || books.isEmpty()) {
                    rows.add(new StringItem("没有找到与“" + words + "”相关的书"));
                } else {
                    // The header takes position 0 and the books follow it in the order the service
                    // returned them.
                    rows.add(new LenovoAddressItem(RESULT_SOURCE));
                    rows.addAll(books);
                }
                resultAdapter.setItems(rows);
            }
        }.execute();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private List<String> loadHistory() {
        // A missing key falls back to "[]", an empty list; the null check below covers a parse
        // that yields null.
        List<String> history = GsonUtil.getGson().fromJson(prefs().getString(KEY_HISTORY, "[]"),
                new TypeToken<List<String>>() {}.getType());
        return history == null ? new ArrayList<String>() : history;
    }

    /** Puts the keyword first in the history (once), keeping the newest HISTORY_SIZE. */
    private void saveHistory(String keyword) {
        // The history is reloaded from the preferences rather than cached, so the stored list
        // stays the only copy that counts. Example: [b, a, c] and a search for "a" becomes [a, b,
        // c]; with ten entries and a new keyword the list reaches eleven and the last one is
        // removed.
        List<String> history = loadHistory();
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        // apply writes in the background, and the history list on screen is refreshed right away
        // from the same list.
        prefs().edit().putString(KEY_HISTORY, GsonUtil.getGson().toJson(history)).apply();
        historyAdapter.setItems(toItems(history));
    }

    /**
     * A null list gives an empty result, which covers null answers from the hot-keyword and
     * suggestion requests.
     */
    private static List<StringItem> toItems(List<String> strings) {
        List<StringItem> items = new ArrayList<StringItem>();
        if (strings != null) {
            for (String s : strings) {
                items.add(new StringItem(s));
            }
        }
        return items;
    }
}
