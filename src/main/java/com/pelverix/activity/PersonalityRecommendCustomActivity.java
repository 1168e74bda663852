/*
 * Lets the signed-in user pick the categories used for recommendations from a multiple-choice
 * list, and shows the books those categories give. On create, one account task fetches the hot
 * cards for the user's reading preference and the ids of the user's chosen categories. Its
 * onSuccess lists each category found in the cards once, checks the chosen ones, and then loads
 * the books. The save button joins the checked ids with commas and saves them: a true result
 * reloads the books, and anything else shows a toast. Tapping a Book row opens its details.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.SmallCategory;
import com.pelverix.task.UserBookListTask;
import com.pelverix.util.UserUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.BookService;
import api.UserApi;
import roboguice.inject.InjectView;

/**
 * The screen where the user picks the categories recommendations are made from: the store's categories for the
 * user's reading preference, the chosen ones checked (UserApi.getUserCategories); saving them
 * (saveUserCategories) lists the books of the chosen categories again (UserBookListTask). A book opens its details.
 */
public class PersonalityRecommendCustomActivity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    @Inject
    BookService bookService;

    @Inject
    UserApi userApi;

    @InjectView(R.id.act_personality_custom_categories)
    ListView categoryView;

    @InjectView(R.id.act_personality_custom_save)
    TextView saveView;

    @InjectView(R.id.act_personality_custom_books)
    ListView bookView;

    /**
     * Holds each distinct category once, in the order the cards first list it; positions in
     * categoryView match the indexes here.
     */
    private ArrayAdapter<SmallCategory> categories;

    private BookListAdapter books;

    public static Intent createIntent(Context context) {
        return new Intent(context, PersonalityRecommendCustomActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_personality_custom;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("自定义分类");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The multiple-choice row layout and CHOICE_MODE_MULTIPLE work together so that ticks show
        // and getCheckedItemPositions reports them. ArrayAdapter shows each SmallCategory by its
        // toString.
        categories = new ArrayAdapter<SmallCategory>(this, android.R.layout.simple_list_item_multiple_choice);
        categoryView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        categoryView.setAdapter(categories);
        books = new BookListAdapter(this);
        bookView.setAdapter(books);
        bookView.setOnItemClickListener(this);
        saveView.setOnClickListener(this);
        new AccountAuthenticatedTask(this) {
            // Filled in call and read in onSuccess, so the cards and the chosen ids used together
            // come from the same run.
            private List<HotModel> cards;

            @Override
            protected Object call(Account account) throws Exception {
                // Both requests run in the same background call. The cards depend on the reading
                // preference, and only the chosen categories depend on the account.
                cards = bookService.getHotCards(UserUtil.getPerfId());
                return userApi.getUserCategories(account.name);
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object chosen) throws Exception {
                // each category once, though several cards list it
                Set<String> listed = new HashSet<String>();
                for (HotModel card : cards) {
                    if (card.getCategory() != null && card.getCategory().getCats() != null) {
                        for (SmallCategory category : card.getCategory().getCats()) {
                            // HashSet.add returns false for an id already seen. For example, ids
                            // a,b from one card and b,c from another give the list a, b, c.
                            if (listed.add(category.getId())) {
                                categories.add(category);
                            }
                        }
                    }
                }
                for (int i = 0; i < categories.getCount(); i++) {
                    // A row is checked only if its category id is in the chosen list; a null
                    // result leaves every row unchecked.
                    categoryView.setItemChecked(i, chosen != null && ((List<String>) chosen).contains(categories.getItem(i).getId()));
                }
                // Books are loaded only after the category list has been filled and checked.
                loadBooks();
            }
        }.execute();
    }

    /** Saves the checked categories as the user's, then lists their books. */
    @Override
    public void onClick(View v) {
        // Built on the main thread before the task starts, and final so that the anonymous task
        // can read it.
        final StringBuilder ids = new StringBuilder();
        SparseBooleanArray checked = categoryView.getCheckedItemPositions();
        for (int i = 0; i < categories.getCount(); i++) {
            // Positions that were never touched read as false. For example, if rows 0 and 2 are
            // checked and have ids 5 and 9, the result is "5,9"; if nothing is checked, an empty
            // id list is still saved.
            if (checked.get(i)) {
                ids.append(ids.length() > 0 ? "," : "").append(categories.getItem(i).getId());
            }
        }
        new AccountAuthenticatedTask(this) {
            @Override
            protected Object call(Account account) throws Exception {
                return userApi.saveUserCategories(account.name, ids.toString());
            }

            @Override
            protected void onSuccess(Object saved) throws Exception {
                // Only a Boolean TRUE counts as saved; null or any other value shows the failure
                // toast.
                if (Boolean.TRUE.equals(saved)) {
                    loadBooks();
                } else {
                    ToastUtil.show(getContext(), "保存失败");
                }
            }
        }.execute();
    }

    private void loadBooks() {
        new UserBookListTask(this) {
            @Override
            protected void onSuccess(Object list) throws Exception {
                // The list is replaced, not added to; a null result leaves it empty.
                books.clearItems();
                if (list != null) {
                    for (Object book : (List<?>) list) {
                        books.addItem(book);
                    }
                }
                books.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are added to the adapter as plain Objects, so rows that are not Book instances are
        // ignored.
        Object book = parent.getItemAtPosition(position);
        if (book instanceof Book) {
            BookDetailsActivity.open((Book) book, this);
        }
    }
}
