/*
 * Renders one top-level category as a titled block with a three-column grid of sub-categories.
 * bindData picks an accent colour from the category id for the title and both side flags.
 * bindSubCategories then pads the list to whole rows, marks hot cells from a comma-separated
 * config string, hides the base line on the last row and installs a fresh adapter. Grid taps reach
 * onItemClick, which skips padding cells and opens either a VIP book list or the category details
 * screen.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.pelverix.R;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.adapter.CategoryAdapter;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BigCategory;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.UserUtil;

import java.util.HashMap;
import java.util.List;

public class CategoryBlockHolder extends BaseCategoryHolder implements AdapterView.OnItemClickListener {

    private TextView titleView;

    private View leftFlagView;

    private View rightFlagView;

    private ScrollbarGridView gridView;

    public CategoryBlockHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    @Override
    protected void initViews(View v) {
        titleView = (TextView) findView(R.id.item_fg_blc_title);
        leftFlagView = findView(R.id.item_fg_blc_left_flag);
        rightFlagView = findView(R.id.item_fg_blc_right_flag);
        gridView = (ScrollbarGridView) findView(R.id.item_fg_blc_gridView);
    }

    @Override
    protected void bindData() {
        Object data = getItem().getData();
        if (data == null) {
            return;
        }
        // The data is cast directly, so this holder expects only BigCategory items.
        BigCategory bigCategory = (BigCategory) data;
        List<SmallCategory> smallCategoryList = bigCategory.getCats();
        int listSize = smallCategoryList == null ? 0 : smallCategoryList.size();
        // A category with no sub-categories hides the whole row; any other shows it.
        if (listSize == 0) {
            getRootView().setVisibility(View.GONE);
        } else {
            getRootView().setVisibility(View.VISIBLE);
            String id = bigCategory.getId();
            int color;
            // Ids 1, 22 and 2 each get their own colour; every other id falls back to the last
            // one.
            if ("1".equals(id))
                color = 0xFF529BFF;
            else if ("22".equals(id)) {
                color = 0xFF00D37D;
            } else if ("2".equals(id)) {
                color = 0xFFFF87BA;
            } else {
                color = 0xFFB88FF1;
            }
            // One rounded drawable is shared by both flag views, so they always match the title
            // colour.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(2.f);
            gd.setColor(color);
            leftFlagView.setBackgroundDrawable(gd);
            rightFlagView.setBackgroundDrawable(gd);
            titleView.setTextColor(color);
            titleView.setText(bigCategory.getName());
            bindSubCategories(bigCategory);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    /**
     * 绑定小类别
     *
     * @param bigCategory
     */
    private void bindSubCategories(BigCategory bigCategory) {
        UmengAllConfig umengAllConfig = UserUtil.getUmengAllConfig();
        int hobbyID = bigCategory.getHobbyIdByTypename();
        String[] hotFlagArray = null;
        // Only hobby ids 1, 2 and 22 have a hot-flag config. For any other id the array stays null
        // and no cell is marked hot.
        switch (hobbyID) {
            case 1:
                hotFlagArray = umengAllConfig.getManHotFlag().split(",");
                break;
            case 2:
                hotFlagArray = umengAllConfig.getWomanHotFlag().split(",");
                break;
            case 22:
                hotFlagArray = umengAllConfig.getPublishHotFlag().split(",");
                break;
        }

        boolean isNeedHot = hotFlagArray != null && hotFlagArray.length > 0;
        HashMap<Integer, String> hotMap = new HashMap<Integer, String>();

        if (isNeedHot) {
            // Each entry is parsed as a zero-based cell position, so 0,4 marks the first and fifth
            // cells. A value that fails to parse ends the loop, keeping only the positions parsed
            // before it.
            try {
                for (int i = 0; i < hotFlagArray.length; i++) {
                    int cellPosition = Integer.parseInt(hotFlagArray[i]);
                    hotMap.put(cellPosition, hotFlagArray[i]);
                }
            } catch (Exception e) {
            }
        }
        List<SmallCategory> smallCategoryList = bigCategory.getCats();
        int listSize = smallCategoryList == null ? 0 : smallCategoryList.size();
        if (listSize == 0) {
            return;
        }

        // pad the list so the grid rows of three are complete
        while (smallCategoryList.size() % 3 != 0) {
            SmallCategory smallCategory = new SmallCategory();
            // Placeholders are flagged null so onItemClick ignores them. For example, 7
            // sub-categories get two placeholders, making 9.
            smallCategory.setNull(true);
            smallCategoryList.add(smallCategory);
        }

        CategoryAdapter categoryAdapter = new CategoryAdapter(getContext());
        int pos = 0;
        int listcount = smallCategoryList.size();
        boolean isVIP = bigCategory.isVip();
        // Hobby id 4 marks every cell as a cartoon category.
        boolean isCartoon = hobbyID == 4;
        // After padding the count is always a multiple of three, so this equals count minus 3.
        // With 9 cells, positions 6, 7 and 8 form the last row and hide their base line.
        int baseLinePos = (listcount % 3) == 0 ? (listcount - 3) : (listcount - (listcount % 3));
        for (SmallCategory smallCategory : smallCategoryList) {
            if (isNeedHot && hotMap.containsKey(pos)) {
                smallCategory.setHot(true);
            }
            if (pos >= baseLinePos) {
                smallCategory.setHideBaseLine(true);
            }
            // VIP status is copied from the parent category onto each cell, and it later decides
            // where a tap leads.
            smallCategory.setVip(isVIP);
            smallCategory.setCartoon(isCartoon);
            categoryAdapter.addItem(smallCategory, null);
            pos++;
        }
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryAdapter categoryAdapter = (CategoryAdapter) parent.getAdapter();
        SmallCategory smallCategory = (SmallCategory) categoryAdapter.getItem(position).getData();
        // Null items and padding cells do nothing when tapped.
        if (smallCategory != null && !smallCategory.isNull()) {
            // VIP cells open a book list by the category request type without logging. Other cells
            // open the category details and log a Category_Click event carrying the cell name.
            if(smallCategory.isVip()){
                getContext().startActivity(NewBookListActivity.createIntent(getContext(), VIPReqType.Category.value,smallCategory.getId(),smallCategory.getName()));
            }else {
                getContext().startActivity(ClassifyDetailsActivity.createIntent(getContext(), smallCategory));
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Category_Click", smallCategory.getName());
                AnalyticsUtil.onEvent(getContext(), "Category_Click", map);
            }
        }

    }
}
